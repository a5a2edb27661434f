/*
 * Imports elevation tiles for an ElevDownload screen on a background thread. It marks the owner as
 * importing, starts the download foreground service and downloads the pending tiles; only if that
 * succeeds does it run the import step and the header conversion passes. Afterwards it clears the
 * temp folder, rescans and sorts the existing tiles, clears the importing flag and posts the list
 * with the outcome to the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.util.Log;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.DownloadForegroundService;

import java.io.File;
import java.util.ArrayList;

public final class ElevImportThread extends Thread {
    final ElevDownload owner;
    final ProgressDlg progressDlg;
    final boolean deleteOnly;

    public ElevImportThread(ElevDownload owner, ProgressDlg progressDlg, boolean deleteOnly) {
        super();
        this.owner = owner;
        this.progressDlg = progressDlg;
        this.deleteOnly = deleteOnly;
    }

    @Override
    public void run() {
        boolean importsOK = false;
        // Reset before work begins, so the value read back at the end does not carry over from an
        // earlier run.
        ElevDownload.getFinishThreadArr(owner)[0] = false;
        ElevDownload.setInImport(this.owner, true);
        DownloadForegroundService.start(owner);
        try {
            boolean foo = ElevDownload.downloadPendingTiles(owner, progressDlg);
            if (foo) {
                // A source of 2 uses downloadSrtmTiles, and any other source unzips the pending
                // tiles; only this result sets importsOK.
                boolean imported = this.owner.source != 2 ? ElevDownload.unzipPendingTiles(this.owner, this.progressDlg) : ElevDownload.downloadSrtmTiles(this.owner, this.progressDlg);
                importsOK = imported;
                this.progressDlg.notifyPause(owner, 1);
                this.progressDlg.notifyStart(owner, 0);
                this.progressDlg.notifyStop(owner, R.string.dialogs_Refactoring);
                ElevationField.reloadHeaders(owner);
                ElevationField.convert9Headers(owner, this.progressDlg);
                ElevationField.convert30Headers(owner, this.progressDlg);
                ElevationField.convert60Headers(owner, this.progressDlg);
                ElevationField.convert120Headers(owner, this.progressDlg);
                ElevationField.convert240Headers(owner, this.progressDlg);
            }
        } finally {
            // The stop is requested even if an exception escapes; the cleanup and the UI post
            // below run only on normal completion.
            DownloadForegroundService.requestStop();
        }

        // Runs whether or not the download succeeded, so the posted list reflects the tiles
        // present after the attempt.
        AppUtils.deleteRecursive(new File(DataFolders.getTempDir()));
        ArrayList tileEntries = new ArrayList<>();
        ElevDownload.importExistingFiles(tileEntries);
        this.owner.sortTiles(tileEntries);
        ElevDownload.setInImport(owner, false);

        boolean finished = ElevDownload.getFinishThreadArr(this.owner)[0];
        Log.d("AAA", "1 finishThreadArr[0]) = " + finished + ", result = " + importsOK);

        this.owner.runOnUiThread(new ElevDownloadUpdateTask(this, this.progressDlg, tileEntries, importsOK, deleteOnly, 0));
    }
}
