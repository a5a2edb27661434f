/*
 * Finishes a DeleteRecordThread on the UI thread. It dismisses the thread's progress dialog, shows
 * the result message as a long toast and, when at least one record was deleted, removes the row
 * from the list adapter and refreshes the selection layout.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class DeleteFinishedRunnable implements Runnable {
    final DeleteRecordThread deleteThread;
    final String message;
    /**
     * Number of records the thread deleted; zero or less means the adapter and the selection are
     * left unchanged.
     */
    final int deletedCount;

    public DeleteFinishedRunnable(DeleteRecordThread thread, String message, int deletedCount) {
        this.deleteThread = thread;
        this.message = message;
        this.deletedCount = deletedCount;
    }

    @Override
    public final void run() {
        ProgressDlg.dismissSafely(deleteThread.progressDialog, deleteThread.airspaceList);
        InfoDialogManager.showToast(Toast.LENGTH_LONG, deleteThread.airspaceList, message);

        if (deletedCount > 0) {
            // The row is removed from the adapter's items here, on the UI thread, together with
            // the notification of the view.
            AirspaceList.getAdapter(deleteThread.airspaceList).getItemList().remove(deleteThread.position);
            AirspaceList.getAdapter(deleteThread.airspaceList).notifyItemRemoved(deleteThread.position);
            // The selection layout gets a fresh count because the removed row may have been a
            // selected one.
            AirspaceList.updateSelectionLayout(deleteThread.airspaceList, AirspaceList.getAdapter(
                    deleteThread.airspaceList).countSelected());
        }
    }
}
