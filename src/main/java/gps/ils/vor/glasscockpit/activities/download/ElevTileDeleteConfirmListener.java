/*
 * Confirmation callback that keeps the tile position chosen when the dialog opened and passes it,
 * with the download screen, to ElevDownload.deleteImportedTile.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Any dialog result, whatever its text, deletes the tile at pos.
 */
public final class ElevTileDeleteConfirmListener implements ResultCallback {
    final ElevDownload download;
    final int pos;

    public ElevTileDeleteConfirmListener(ElevDownload elevDownload, int p) {
        this.download = elevDownload;
        this.pos = p;
    }

    @Override
    public final void onResult(String result) {
        ElevDownload.deleteImportedTile(download, pos);
    }
}
