/*
 * Refreshes the document catalogue for DownloadDocs on a worker thread. With no connection it
 * skips the refresh and takes the failure path. Otherwise it calls docInfo.refresh and, on
 * success, resets a current folder that no longer exists, applies the preselection, refills the
 * list and dismisses the progress dialog.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.content.Context;
import android.net.ConnectivityManager;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class DocsRefreshThread extends Thread {

    final DownloadDocs downloadDocs;
    final ProgressDlg progressDlg;

    public DocsRefreshThread(DownloadDocs downloadDocs, ProgressDlg progressDlg) {
        this.downloadDocs = downloadDocs;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run() {
        ConnectivityManager cm =
                (ConnectivityManager) this.downloadDocs.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        // Stays false when offline, so having no connection and a failed refresh share the same
        // failure branch.
        boolean ok = false;
        if (AppUtils.getNetworkType(cm) != AppUtils.INTERNET_NO_CONNECTION)
            ok = DownloadDocs.getViewModel(this.downloadDocs).docInfo.refresh(
                    this.downloadDocs,
                    true);
        // Either failure path dismisses the progress dialog, then posts DocsInternetErrorRunnable to the
        // UI thread.
        if (!ok) {
            DownloadDocs.dismissDialog(this.downloadDocs, this.progressDlg);
            this.downloadDocs.runOnUiThread(
                    new DocsInternetErrorRunnable(this.downloadDocs));
        } else {
            // If the folder the user was in is gone after the refresh, fall back to the root,
            // shown by an empty path; an empty path is never checked with hasFolder.
            if (!DownloadDocs.getViewModel(this.downloadDocs).currentPath.isEmpty() &&
                    !DownloadDocs.hasFolder(this.downloadDocs,
                            DownloadDocs.getViewModel(this.downloadDocs).currentPath))
                DownloadDocs.getViewModel(this.downloadDocs).currentPath = "";
            // Preselection and list filling run after the path check so they see the final folder,
            // and the dialog is dismissed only after both finish.
            DownloadDocs.applyPreselection(this.downloadDocs);
            DownloadDocs.fillList(this.downloadDocs);
            DownloadDocs.dismissDialog(this.downloadDocs, this.progressDlg);
        }
    }
}
