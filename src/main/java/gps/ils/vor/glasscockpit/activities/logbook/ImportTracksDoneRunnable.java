/*
 * Finishes a TracksExportThread on the UI thread: closes its progress dialog, then on success
 * clears all selections and shares the track file, or on failure shows the error.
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

public final class ImportTracksDoneRunnable implements Runnable {

    final TracksExportThread tracksThread;
    final OperationResult result;
    final String fileName;

    public ImportTracksDoneRunnable(final TracksExportThread tracksThread, final OperationResult result, final String fileName) {
        this.tracksThread = tracksThread;
        this.result = result;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        ProgressDlg.dismissSafely(tracksThread.progressDlg, tracksThread.logbookList);
        // Selections are cleared and the selection bar redrawn only after success, so a failed
        // export leaves the selection as it was.
        if(result.isSuccess()) {
            LogbookList.getAdapter(tracksThread.logbookList).setAllSelected(false);
            tracksThread.logbookList.updateSelectionLayout(LogbookList.getAdapter(tracksThread.logbookList).countSelected());
            // The file path is rebuilt from the thread's format, the temp directory and the name
            // the thread wrote to, and the app name string is passed along with it.
            AppUtils.sendFileAsText(tracksThread.logbookList,
                    FileOpenActivity.buildFilePath(tracksThread.format, DataFolders.getTempDir(), fileName),
                    tracksThread.logbookList.getString(R.string.app_name));
        }
        else
            InfoDialogManager.showToast(Toast.LENGTH_LONG, tracksThread.logbookList, result.getMessage());
    }
}
