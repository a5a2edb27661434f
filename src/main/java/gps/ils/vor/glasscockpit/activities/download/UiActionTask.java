/*
 * A UI-thread continuation for three worker threads, chosen by mode. It casts the owner thread and
 * payload to the types that mode expects, so a mismatched mode, owner or payload throws
 * ClassCastException. Every branch first dismisses the progress dialog. Mode 0 opens the elevation
 * tile map selection for the wizard; the other modes replace ElevDownload's download list and
 * refresh its adapter and totals.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.content.Intent;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.io.Serializable;
import java.util.ArrayList;

public final class UiActionTask implements Runnable {

    /**
     * The thread that posted this task; it is read only to reach its activity field.
     */
    public final Thread owner;
    public final ProgressDlg progressDlg;
    public final Serializable payload;
    public final int mode;

    public UiActionTask(Thread owner, ProgressDlg progressDlg, Serializable payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.progressDlg = progressDlg;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Mode 0: TileListThread with a StringBuilder of tiles. Mode 1:
        // ElevTileLoaderThread with a list. Any other mode: ElevDownloadAllThread with a list.
        switch (this.mode) {
            case 0: {
                TileListThread wizardThread = (TileListThread) owner;
                StringBuilder selectedTiles = (StringBuilder) this.payload;
                final DownloadWizzard wizzard = wizardThread.wizzard;
                ProgressDlg.dismissSafely(this.progressDlg, wizzard);

                Intent selectionIntent = new Intent(wizardThread.wizzard,
                        ElevDownloadMapSelectNew.class);
                // Passes the space-separated "lon;lat;status" string that ElevDownloadMapSelectNew
                // parses. LockImported set to true makes an empty selection come back as RESULT_OK
                // instead of being cancelled.
                selectionIntent.putExtra("Tiles", selectedTiles.toString());
                selectionIntent.putExtra("LockImported", true);
                // Set before launch, so the value is already in the view model when the selection
                // result arrives.
                DownloadWizzard.getViewModel(wizardThread.wizzard).changeSelectionCat = 2;
                DownloadWizzard.getSelectionLauncher(wizardThread.wizzard).launch(selectionIntent);
                break;
            }
            case 1: {
                ElevTileLoaderThread loaderThread2 = (ElevTileLoaderThread) owner;
                ArrayList files = (ArrayList) this.payload;
                final ElevDownload download = loaderThread2.download;
                ProgressDlg.dismissSafely(this.progressDlg, download);
                // Clearing and then calling addAll keeps the same list object and only replaces
                // its contents before the adapter is notified.
                ElevDownload.getVm(download).downloadList.clear();
                ElevDownload.getVm(download).downloadList.addAll(files);
                download.adapter.notifyDataSetChanged();
                // the files to download and the download button follow the new list
                download.updateDownloadTotals();
                break;
            }
            default: {
                // Every mode other than 0 and 1 lands here, for example 2.
                ElevDownloadAllThread loaderThread = (ElevDownloadAllThread) owner;
                ArrayList files = (ArrayList) this.payload;
                final ElevDownload download = loaderThread.download;
                ProgressDlg.dismissSafely(this.progressDlg, download);
                ElevDownload.getVm(download).downloadList.clear();
                ElevDownload.getVm(download).downloadList.addAll(files);
                download.adapter.notifyDataSetChanged();
                // the files to download and the download button follow the new list
                download.updateDownloadTotals();
                break;
            }
        }
    }
}
