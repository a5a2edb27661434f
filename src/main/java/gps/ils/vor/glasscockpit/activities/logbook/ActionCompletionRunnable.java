/*
 * Runs on the UI thread once a track export finishes: it closes the export's progress dialog,
 * shows a long toast with either the completed-action string or the result's own message, and then
 * reloads the list adapter. The selection bar is updated last, from the count the refreshed
 * adapter reports.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Finishes a TrackFileExportThread on the UI thread.
 */
public final class ActionCompletionRunnable implements Runnable {
    /**
     * Supplies both the progress dialog to dismiss and the LogbookList activity used for toasts,
     * strings and the adapter.
     */
    final TrackFileExportThread exportThread;
    final OperationResult result;

    public ActionCompletionRunnable(TrackFileExportThread exportThread, OperationResult result) {
        this.exportThread = exportThread;
        this.result = result;
    }

    @Override
    public final void run() {
        ProgressDlg.dismissSafely(exportThread.progressDialog, exportThread.logbookList);
        if (result.isSuccess())
            InfoDialogManager.showToast(Toast.LENGTH_LONG, exportThread.logbookList, exportThread.logbookList.getString(R.string.dialogs_ActionCompleted));
        else
            InfoDialogManager.showToast(Toast.LENGTH_LONG, exportThread.logbookList, result.getMessage());
        // The refresh comes before countSelected so the selection layout reflects the reloaded
        // adapter.
        LogbookList.getAdapter(exportThread.logbookList).refresh();
        exportThread.logbookList.updateSelectionLayout(LogbookList.getAdapter(exportThread.logbookList).countSelected());
    }
}
