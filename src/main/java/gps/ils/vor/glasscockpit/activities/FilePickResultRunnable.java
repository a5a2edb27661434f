/*
 * Runs on the UI thread after UriCopyThread finishes. It closes the copy's progress dialog, then
 * either imports the copied temp file or shows a read error toast.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Handles the selected temp file result from background copy task.
 */
public final class FilePickResultRunnable implements Runnable {
    final UriCopyThread copyTask;
    final String tempFileName;

    public FilePickResultRunnable(UriCopyThread copyTask, String tempFileName) {
        this.copyTask = copyTask;
        this.tempFileName = tempFileName;
    }

    @Override
    public void run() {
        // The dialog is dismissed before the lifecycle check, so it closes even when the activity
        // is finishing or destroyed.
        ProgressDlg.dismissSafely(copyTask.progressDlg, copyTask.activity);
        if (copyTask.activity.isFinishing() || copyTask.activity.isDestroyed())
            return;
        // A null name means the copy threw or produced no file.
        if (tempFileName != null)
            copyTask.activity.importFile(tempFileName);
        else
            InfoDialogManager.showToastResource(copyTask.activity, R.string.dialogs_FileReadError, Toast.LENGTH_LONG);
    }
}
