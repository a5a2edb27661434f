/*
 * Fills the DownloadDocs list off the UI thread, and dismisses the progress dialog only after
 * filling returns.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class DownloadDocsWorker extends Thread {

	final ProgressDlg progressDialog;

	final DownloadDocs docs;

	public DownloadDocsWorker(DownloadDocs d, ProgressDlg pd) {
		docs = d;
		progressDialog = pd;
	}

	@Override
	public final void run() {
		DownloadDocs.fillList(docs);
		DownloadDocs.dismissDialog(docs, progressDialog);
	}

}
