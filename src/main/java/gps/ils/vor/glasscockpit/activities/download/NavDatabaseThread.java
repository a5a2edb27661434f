/*
 * Marks the already imported countries off the UI thread, then dismisses the progress dialog once
 * marking is done.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class NavDatabaseThread extends Thread {

	final ProgressDlg progressDialog;

	final DownloadNavDatabase navDatabase;

	public NavDatabaseThread(DownloadNavDatabase d, ProgressDlg pd) {
		navDatabase = d;
		progressDialog = pd;
	}

	@Override
	public final void run() {
		DownloadNavDatabase.markImportedCountries(navDatabase);			// Mark those already imported
		navDatabase.dismissProgressDialog(progressDialog);
	}

}
