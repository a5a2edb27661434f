/*
 * Makes the given dialog the activity's web-load progress dialog, and posts a ProgressTimeoutTask
 * to the web view 30,000 ms later as a fallback dismissal.
 */
package gps.ils.vor.glasscockpit.activities.helper;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class ShowProgressTask implements Runnable {
    final HelperActivity helperActivity;
    final ProgressDlg progressDlg;

    public ShowProgressTask(HelperActivity helperActivity, ProgressDlg progressDialog) {
        this.helperActivity = helperActivity;
        this.progressDlg = progressDialog;
    }

    @Override
    public final void run() {
        HelperActivity.setWebLoadProgressDlg(this.helperActivity, this.progressDlg);
        HelperActivity.getWebView(this.helperActivity).postDelayed(new ProgressTimeoutTask(this), 30000L);
    }
}
