/*
 * Second half of the background load of a LogbookEdit entry: EntryLoadThread posts it to the UI
 * thread once the entry is loaded, and it redraws the editor's fields and then drops the progress
 * dialog.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Refreshes the editor fields before it closes the dialog, so the user never sees stale values
 * once the dialog is gone.
 */
public final class EntryLoadDoneRunnable implements Runnable {

    public final EntryLoadThread loadThread;
    public final ProgressDlg progressDialog;

    public EntryLoadDoneRunnable(final EntryLoadThread loadThread, final ProgressDlg progressDialog) {
        super();
        this.loadThread = loadThread;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        loadThread.logbookEdit.refreshAllFields();
        ProgressDlg.dismissSafely(progressDialog, loadThread.logbookEdit);
    }
}
