/*
 * Gathers the elevation tiles already stored on the device, off the UI thread, and hands them back
 * to the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.util.ArrayList;

/**
 * Thread collecting the existing elevation tiles into a list.
 */
public final class ElevDownloadAllThread extends Thread {
    final ElevDownload download;
    final ProgressDlg progressDlg;

    public ElevDownloadAllThread(ElevDownload download, ProgressDlg progressDlg) {
        super();
        this.download = download;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        ArrayList newList = new ArrayList();
        // The list is filled in place by the static importer, then sorted by the activity.
        ElevDownload.importExistingFiles(newList);
        download.sortTiles(newList);
        // The code 2 here differs from the 1 that ElevTileLoaderThread passes to the same
        // UiActionTask constructor.
        download.runOnUiThread(new UiActionTask(this, progressDlg, newList, 2));
    }
}
