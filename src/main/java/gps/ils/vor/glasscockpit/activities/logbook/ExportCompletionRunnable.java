/*
 * Finishes an ExportLogbookFileThread on the UI thread. It dismisses the thread's progress dialog,
 * toasts the completed-action string on success or the result's message on failure, refreshes the
 * list adapter, and then sets the selection bar from the adapter's current selected count.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ExportCompletionRunnable implements Runnable {
    final ExportLogbookFileThread exportThread;
    final OperationResult result;

    public ExportCompletionRunnable(ExportLogbookFileThread exportThread, OperationResult result) {
        this.exportThread = exportThread;
        this.result = result;
    }

    @Override
    public final void run() {
        // The dialog is dismissed first, so it closes whatever the outcome.
        ProgressDlg.dismissSafely(exportThread.progressDialog, exportThread.logbookList);
        if (result.isSuccess())
            InfoDialogManager.showToast(Toast.LENGTH_LONG, exportThread.logbookList, exportThread.logbookList.getString(R.string.dialogs_ActionCompleted));
        else
            InfoDialogManager.showToast(Toast.LENGTH_LONG, exportThread.logbookList, result.getMessage());
        // The adapter is refreshed before counting, so the selection layout matches the reloaded
        // list.
        LogbookList.getAdapter(exportThread.logbookList).refresh();
        exportThread.logbookList.updateSelectionLayout(LogbookList.getAdapter(exportThread.logbookList).countSelected());
    }
}
