package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

// Refreshes the screen on the UI thread and closes the progress dialog
public final class DownloadDocsRefreshTask implements java.lang.Runnable {

    /**
     * Finishes a documents operation on the UI thread.
     */
    final DownloadDocs docs;
    final ProgressDlg progressDlg;

    public DownloadDocsRefreshTask(DownloadDocs docs, ProgressDlg progressDlg) {
        this.docs = docs;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run()
    {
        // Update info text and downloaded files
        docs.updateInfoText();
        docs.updateSizeInfo();
        docs.updateAdapter();
        // Dismiss dialog
        ProgressDlg.dismissSafely(progressDlg, docs);
    }
}
