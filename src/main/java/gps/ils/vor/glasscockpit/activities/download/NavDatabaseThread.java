package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ProgressDialog;

/**
 * Marks already imported countries off the UI thread, then closes the progress dialog.
 */
public final class NavDatabaseThread extends Thread {

	final ProgressDialog progressDialog;

	final DownloadNavDatabase navDatabase;

	public NavDatabaseThread(DownloadNavDatabase d, ProgressDialog pd) {
		navDatabase = d;
		progressDialog = pd;
	}

	@Override
	public final void run() {
		DownloadNavDatabase.markImportedCountries(navDatabase);			// Mark those already imported
		navDatabase.dismissProgressDialog(progressDialog);
	}

}
