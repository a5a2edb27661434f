package gps.ils.vor.glasscockpit.activities.helper;

import gps.ils.vor.glasscockpit.dialogs.ProgressDialog;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;

/**
 * Dismisses the progress dialog on the UI thread and restores the orientation.
 */
public final class DismissProgressTask implements Runnable {
    final HelperActivity helperActivity;
    final ProgressDialog progressDlg;

    public DismissProgressTask(HelperActivity helperActivity, ProgressDialog progressDialog) {
        this.helperActivity = helperActivity;
        this.progressDlg = progressDialog;
    }

    @Override
    public final void run() {
        ProgressDialog.dismissSafely(this.progressDlg, this.helperActivity);
        // Orientation is reapplied for every starting page except 3.
        if (HelperActivity.getStartingPage(this.helperActivity) != 3) {
            ActivityHelper.applyDesiredOrientation(this.helperActivity);
        }
    }
}
