/*
 * Runs the VHF list's deletion on this thread, then posts a VhfListUpdateTask with the result back
 * to the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Deletes selected VHF stations in background
 */
public final class VhfListLoaderThread extends Thread {
    final VhfList list;
    /**
     * Stored so the update task can dismiss the dialog once the work ends.
     */
    final ProgressDlg progressDlg;

    public VhfListLoaderThread(VhfList list, ProgressDlg progressDlg) {
        super();
        this.list = list;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        OperationResult result = VhfList.deleteSelectedInBackground(list);
        // View changes must go through runOnUiThread because this code runs on a background
        // thread.
        list.runOnUiThread(new VhfListUpdateTask(this, result));
    }
}
