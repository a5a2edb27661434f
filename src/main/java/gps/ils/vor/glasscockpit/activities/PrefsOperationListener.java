/*
 * When a preferences operation reports back, it restarts the app if navigation data is available.
 * Otherwise it shows a long error toast. The result string is ignored.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.MessageHelper;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class PrefsOperationListener implements ResultCallback {
    final FIFActivity fifActivity;

    public PrefsOperationListener(FIFActivity activity) {
        this.fifActivity = activity;
    }

    @Override
    public final void onResult(String str) {
        if (FIFActivity.isNavDataAvailable(this.fifActivity)) {
            FIFActivity.restartApp(this.fifActivity);
        } else {
            MessageHelper.showMessageRes(this.fifActivity, R.string.error_OperationCannotBePerformedPrefs, Toast.LENGTH_LONG);
        }
    }
}
