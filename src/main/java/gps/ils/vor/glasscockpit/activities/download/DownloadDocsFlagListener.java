/*
 * When done, sets the first slot of the DownloadDocs import-finished flag array to true.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback;

public final class DownloadDocsFlagListener implements ActionCallback {

	final DownloadDocs docs;

	public DownloadDocsFlagListener(DownloadDocs f) {
		docs = f;
	}

	@Override
	public final void onDone() {
		DownloadDocs.getImportFinished(docs)[0] = true;
	}

}
