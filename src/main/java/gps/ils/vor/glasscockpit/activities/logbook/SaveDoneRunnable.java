package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Refreshes the editor fields before it closes the dialog, so the user never sees stale values
 * once the dialog is gone.
 */
public final class SaveDoneRunnable implements Runnable {

    public final SaveLogbookThread saveThread;
    public final ProgressDlg progressDialog;

    public SaveDoneRunnable(final SaveLogbookThread saveThread, final ProgressDlg progressDialog) {
        super();
        this.saveThread = saveThread;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        saveThread.logbookEdit.refreshAllFields();
        ProgressDlg.dismissSafely(progressDialog, saveThread.logbookEdit);
    }
}
