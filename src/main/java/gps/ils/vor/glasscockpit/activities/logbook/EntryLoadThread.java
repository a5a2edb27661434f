/*
 * Loads one logbook entry into a LogbookEdit off the UI thread, given the editor, an open database
 * and the progress dialog shown meanwhile. When loadLogBookItem returns it posts
 * EntryLoadDoneRunnable, which reaches the editor through this thread's logbookEdit field.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import aircraft.LogbookDatabase;

/**
 * Runs LogbookEdit.loadLogBookItem in the background; the GUI refresh has to go back to the UI
 * thread.
 */
public final class EntryLoadThread extends Thread {

    /**
     * The editor is both the target of the load and the activity whose UI thread gets the
     * follow-up runnable.
     */
    final LogbookEdit logbookEdit;
    final LogbookDatabase logbook;
    final ProgressDlg progressDlg;

    public EntryLoadThread(final LogbookEdit logbookEdit, final LogbookDatabase logbook, final ProgressDlg progressDlg) {
        super();
        this.logbookEdit = logbookEdit;
        this.logbook = logbook;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        // This must finish before EntryLoadDoneRunnable is posted, because that runnable refreshes the
        // fields from the result.
        LogbookEdit.loadLogBookItem(logbookEdit, logbook);
        // Save done - refresh the GUI in UI thread
        logbookEdit.runOnUiThread(new EntryLoadDoneRunnable(this, progressDlg));
    }
}
