/*
 * Ignores the text it receives and checks navigation state before refreshing the wind engine. It
 * shows a toast instead when either check fails.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Toast;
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
        // A longitude equal to NONE_FVALUE marks that there is no position fix.
        if (NavigationState.currLongitude == NavigationState.NONE_FVALUE) {
            InfoDialogManager.showToastResource(fifActivity, R.string.dialogs_noGPSFix, Toast.LENGTH_LONG);
		} else {
			// Ground speed below 30 km/h refuses the refresh: 29.9 shows the toast, while exactly
			// 30.0 goes on to refresh.
			if (NavigationState.gs_kmh < 30.0f)
				InfoDialogManager.showToastResource(fifActivity, R.string.WindSetInfo_GsTooLow, Toast.LENGTH_LONG);
			else
				FIFActivity.refreshWindEngine(fifActivity);
		}
    }
}
