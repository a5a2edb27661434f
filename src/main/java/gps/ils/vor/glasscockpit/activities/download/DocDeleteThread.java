/*
 * Thread that, once started, runs one document delete on its own thread: deleteDownload and then
 * dismissDialog, two static DownloadDocs calls that share the stored position and dialog.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

// Deletes the download at pos in the background, then closes the progress dialog
public final class DocDeleteThread extends Thread {

    final DownloadDocs docs;
    final int pos;
    /**
     * The dialog to close once the delete finishes; the caller creates and shows it, this class
     * only dismisses it.
     */
    final ProgressDlg progressDlg;

    /**
     * pos is the list position to delete; it is passed unchanged to deleteDownload.
     */
    public DocDeleteThread(DownloadDocs docs, int pos, ProgressDlg progressDlg)
    {
        this.docs = docs;
        this.pos = pos;
        this.progressDlg = progressDlg;
    }

    /**
     * Dismisses the dialog only after the delete returns, so the progress dialog covers the whole
     * delete.
     */
    @Override
    public void run() {
        DownloadDocs.deleteDownload(docs, pos);
        DownloadDocs.dismissDialog(docs, progressDlg);
    }
}
