package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Downloading thread for getting new NOTAMs
 */
public final class FetchThread extends Thread {

    final NotamFaaListActivity activity;

    final ProgressDlg progressDlg;

    public FetchThread(NotamFaaListActivity activity, ProgressDlg progressDlg) {
        this.activity = activity;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        // download
        final OperationResult result = NotamFaaListActivity.loadNotams(activity);

        // return to the UI thread to show list or error
        activity.runOnUiThread(new ShowResultRunnable(this, result));
    }
}
