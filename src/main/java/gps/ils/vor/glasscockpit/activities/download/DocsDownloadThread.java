/*
 * Downloads the checked documents off the UI thread. With no connection, it closes the dialog and
 * posts the error runnable. Otherwise, it runs downloadChecked inside the foreground service and
 * posts the result code and collected text to the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.content.Context;
import android.net.ConnectivityManager;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.DownloadForegroundService;

public final class DocsDownloadThread extends Thread {

	final ProgressDlg progressDialog;

	final DownloadDocs docs;

	public DocsDownloadThread(DownloadDocs d, ProgressDlg pd) {
		docs = d;
		progressDialog = pd;
	}

	@Override
	public final void run() {
		final ConnectivityManager con = (ConnectivityManager)docs.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connection the download is skipped and the internet error dialog is shown.
		if(AppUtils.getNetworkType(con) == AppUtils.INTERNET_NO_CONNECTION) {
			DownloadDocs.dismissDialog(docs, progressDialog);
			docs.runOnUiThread(new DocsInternetErrorRunnable(docs));
		} else {
			final StringBuilder imported = new StringBuilder();
			DownloadForegroundService.start(docs);
			int result;
			try {
				result = DownloadDocs.downloadChecked(docs, progressDialog, imported);
			}
			finally {
				// This is in finally, so the stop request runs even when downloadChecked throws.
				DownloadForegroundService.requestStop();
			}
			DownloadDocs.dismissDialog(docs, progressDialog);
			docs.runOnUiThread(new ImportResultRunnable(this, result, imported));
		}
	}

}
