package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.dialogs.ProgressDialog;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Downloading thread for getting new NOTAMs
 */
public final class FetchThread extends Thread {

    final NotamFaaListActivity activity;

    final ProgressDialog progressDlg;

    public FetchThread(NotamFaaListActivity activity, ProgressDialog progressDlg) {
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
