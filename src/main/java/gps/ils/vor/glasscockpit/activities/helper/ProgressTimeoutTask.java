/*
 * Runs 30 seconds after a progress dialog is registered. It dismisses the dialog only if it is
 * still the activity's current web-load dialog, leaving any newer dialog alone.
 */
package gps.ils.vor.glasscockpit.activities.helper;

public final class ProgressTimeoutTask implements Runnable {
    final ShowProgressTask showProgressTask;

    public ProgressTimeoutTask(ShowProgressTask showProgressTask) {
        this.showProgressTask = showProgressTask;
    }

    @Override
    public final void run() {
        if (HelperActivity.getWebLoadProgressDlg(this.showProgressTask.helperActivity) == this.showProgressTask.progressDlg) {
            this.showProgressTask.helperActivity.dismissWebLoadProgressDlg();
        }
    }
}
