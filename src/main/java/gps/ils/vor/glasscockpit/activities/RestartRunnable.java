package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Restart the application - runnable executed on GUI thread
 */
public final class RestartRunnable implements Runnable {

    /**
     * Owner thread to get activity and the dialog to be dismissed
     */
    final IndexRebuildThread owner;

    public RestartRunnable(IndexRebuildThread owner) {
        this.owner = owner;
    }

    /**
     * Dismiss the progress dialog, show restart info and restart
     */
    @Override
    public final void run() {
        // Runs on the UI thread. The progress dialog is dismissed before the restart info is
        // shown; the activity comes from the thread's owner.
        ProgressDlg.dismissSafely(owner.progressDlg, owner.owner);
        FIFActivity.showErrorThenRestart(owner.owner, R.string.FIFActivity_RestartingInfo);
    }
}
