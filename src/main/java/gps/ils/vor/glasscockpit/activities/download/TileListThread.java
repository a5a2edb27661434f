/*
 * Builds a space-separated tile list off the UI thread. It starts with tiles already on disk, then
 * adds each requested tile whose SRTM file name is not among them. The text is posted with the
 * dialog through UiActionTask mode 0.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.data.elev.ElevationFileInfo;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.util.ArrayList;

public final class TileListThread extends Thread {

	final ProgressDlg progressDialog;

	final DownloadWizzard wizzard;

	public TileListThread(DownloadWizzard d, ProgressDlg pd) {
		wizzard = d;
		progressDialog = pd;
	}

	@Override
	public final void run() {
		ArrayList<ElevationFileInfo> existing = new ArrayList<>();
		ElevDownload.importExistingFiles(existing);
		ArrayList<ElevationFileInfo> requested = DownloadWizzard.getViewModel(wizzard).items[2].tiles;
		for(final ElevationFileInfo info : requested)
			if(!ElevDownload.containsTile(info.fileNameSrtm, existing))
				existing.add(info);
		final StringBuilder tileSources = new StringBuilder((existing.size() + 1) * 12);
		for(final ElevationFileInfo info : existing)
			tileSources.append(tileSources.length() > 0 ? " " : "").append(info.longitudeFrom + ";" + info.latitudeFrom + ";" + info.status);
		wizzard.runOnUiThread(new UiActionTask(this, progressDialog, tileSources, 0));
	}

}
