package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;
import gps.ils.vor.glasscockpit.tools.NavigationState;

/** Refreshes the wind engine when there is a GPS fix and enough ground speed */
public final class DeleteItemListener implements ResultCallback {

    final FIFActivity fifActivity;

    public DeleteItemListener(FIFActivity fifActivity) {
        this.fifActivity = fifActivity;
    }

    @Override
    public final void onResult(String text) {
        if (NavigationState.currLongitude == -1000000.f) {
            InfoDialogManager.showToastResource(fifActivity, R.string.dialogs_noGPSFix, 1);
		} else {
			if (NavigationState.gs_kmh < 30.0f)
				InfoDialogManager.showToastResource(fifActivity, R.string.WindSetInfo_GsTooLow, 1);
			else
				FIFActivity.refreshWindEngine(fifActivity);
		}
    }
}
