/*
 * Runnable posted to the UI thread when background work ends. It dismisses the given progress
 * dialog and then reapplies the activity's desired screen orientation, except when the starting
 * page value is 3.
 */
package gps.ils.vor.glasscockpit.activities.helper;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;

public final class DismissProgressTask implements Runnable {
    final HelperActivity helperActivity;
    final ProgressDlg progressDlg;

    public DismissProgressTask(HelperActivity helperActivity, ProgressDlg progressDialog) {
        this.helperActivity = helperActivity;
        this.progressDlg = progressDialog;
    }

    @Override
    public final void run() {
        ProgressDlg.dismissSafely(this.progressDlg, this.helperActivity);
        if (HelperActivity.getStartingPage(this.helperActivity) != 3) {
            ActivityHelper.applyDesiredOrientation(this.helperActivity);
        }
    }
}
