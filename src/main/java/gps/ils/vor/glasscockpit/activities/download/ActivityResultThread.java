/*
 * Turns a returned Intent into a DownloadWizzard item off the UI thread. Category 1 reads the
 * selected map files, category 2 the tiles string and category 3 the selected document keys; each
 * is passed to the matching build step.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.content.Intent;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class ActivityResultThread extends Thread {

	final ProgressDlg progressDialog;

	final DownloadWizzard wizzard;
	final Intent data;
	final int category;

	public ActivityResultThread(DownloadWizzard d, int c, Intent i, ProgressDlg pd) {
		wizzard = d;
		category = c;
		data = i;
		progressDialog = pd;
	}

	@Override
	public final void run() {
		// For categories 1 to 3, data must not be null, because the extras are read from it
		// directly.
		switch(category) {
			case 1:
				DownloadWizzard.buildMapsItem(wizzard, data.getStringArrayListExtra("DownloadTopoMap.SelectedFiles"));
				break;
			case 2:
				DownloadWizzard.buildTerrainItem(wizzard, data.getStringExtra("Tiles"));
				break;
			case 3:
				DownloadWizzard.buildDocsItem(wizzard, data.getStringArrayListExtra("DownloadDocs.SelectedKeys"));
				break;
		}
		// Mode 2 is posted after the switch for every category, including unmatched ones, so the
		// UI step still follows when nothing was built.
		wizzard.runOnUiThread(new RunnableDispatcher(this, 2, progressDialog));
	}

}
