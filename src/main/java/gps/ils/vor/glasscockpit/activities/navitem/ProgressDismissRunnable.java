package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Runs on the UI thread after the folders are created to close the progress dialog owned by the
 * folders thread.
 */
public final class ProgressDismissRunnable implements Runnable {
    final CreatePdfFoldersThread foldersThread;
    public ProgressDismissRunnable(CreatePdfFoldersThread foldersThread) {
        this.foldersThread = foldersThread;
    }

    @Override
    public void run() {
        ProgressDlg.dismissSafely(
                foldersThread.progressDialog, foldersThread.navItemList);
    }
}
