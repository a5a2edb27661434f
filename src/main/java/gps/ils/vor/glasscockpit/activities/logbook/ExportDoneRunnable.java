/*
 * Runs on the UI thread after ExportThread finishes, closing its progress dialog and then either
 * sharing the written file or showing the failure message.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ExportDoneRunnable implements Runnable {

    final ExportThread exportThread;
    final OperationResult result;
    final String fileName;

    public ExportDoneRunnable(ExportThread exportThread, OperationResult result, String fileName) {
        this.exportThread = exportThread;
        this.result = result;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        // Dismissed first on both paths, so the dialog closes whatever the outcome.
        ProgressDlg.dismissSafely(exportThread.progressDlg, exportThread.logbookList);
        if(result.isSuccess()) {
            // After a successful export, every row is deselected and the selection bar is redrawn
            // with the fresh count.
            LogbookList.getAdapter(exportThread.logbookList).setAllSelected(false);
            exportThread.logbookList.updateSelectionLayout(LogbookList.getAdapter(exportThread.logbookList).countSelected());
            // The path is rebuilt from the thread's format, the temp directory and the same file
            // name the thread wrote, so all three must match the write.
            AppUtils.sendFileAsText(exportThread.logbookList, FileOpenActivity.buildFilePath(exportThread.format, DataFolders.getTempDir(), fileName), exportThread.logbookList.getString(R.string.app_name));
        }
        else
            InfoDialogManager.showToast(Toast.LENGTH_LONG, exportThread.logbookList, result.getMessage());
    }
}
