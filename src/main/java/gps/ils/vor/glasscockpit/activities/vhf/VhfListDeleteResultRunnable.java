/*
 * Runs on the UI thread after the delete thread finishes. It closes the progress dialog, shows the
 * result message as a long toast and redraws the whole list. Because runOnUiThread posts in order,
 * a row removal posted earlier by the thread has already run.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class VhfListDeleteResultRunnable implements Runnable {
    final VhfListDeleteThread deleteThread;
    final String msg;

    public VhfListDeleteResultRunnable(VhfListDeleteThread deleteThread, String msg) {
        this.deleteThread = deleteThread;
        this.msg = msg;
    }

    @Override
    public void run() {
        ProgressDlg.dismissSafely(deleteThread.progressDlg, deleteThread.vhfList);
        InfoDialogManager.showToast(Toast.LENGTH_LONG, deleteThread.vhfList, msg);
        VhfListAdapter adapter = VhfList.getAdapter(deleteThread.vhfList);
        // Tells the adapter to refresh its rows from the current list.
        adapter.notifyDataSetChanged();
    }
}
