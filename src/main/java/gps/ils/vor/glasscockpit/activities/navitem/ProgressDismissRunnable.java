package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Runs on the UI thread after a save to close the progress dialog owned by the save thread.
 */
public final class ProgressDismissRunnable implements Runnable {
    final NavItemSaveThread saveThread;
    public ProgressDismissRunnable(NavItemSaveThread saveThread) {
        this.saveThread = saveThread;
    }

    @Override
    public void run() {
        ProgressDlg.dismissSafely(
                saveThread.progressDialog, saveThread.navItemList);
    }
}
