/*
 * Runs on the UI thread after DeleteLogbookThread finishes. It dismisses the progress dialog,
 * shows a toast only on failure (success is silent), removes the deleted rows from the list and
 * updates the selection bar.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

public final class DeleteCompletionRunnable implements Runnable {
    final DeleteLogbookThread deleteThread;
    final OperationResult result;

    public DeleteCompletionRunnable(DeleteLogbookThread deleteThread, OperationResult result) {
        this.deleteThread = deleteThread;
        this.result = result;
    }

    @Override
    public final void run() {
        ProgressDlg.dismissSafely(deleteThread.progressDialog, deleteThread.logbookList);
        if (!result.isSuccess())
            InfoDialogManager.showToast(Toast.LENGTH_LONG, deleteThread.logbookList, result.getMessage());
        // The data is always an ArrayList<Long> from DeleteLogbookThread, possibly partial or
        // empty. On failure the IDs deleted before the error are still removed from the list.
        LogbookList.removeDeleted(deleteThread.logbookList, (ArrayList<Long>) result.getData());
        deleteThread.logbookList.updateSelectionLayout(LogbookList.getAdapter(deleteThread.logbookList).countSelected());
    }
}
