package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

import java.io.File;

public final class FileDeleteConfirmListener implements ResultCallback {
    final TileMapImportActivity tileMapActivity;
    final File file;

    public FileDeleteConfirmListener(TileMapImportActivity tileMapImportActivity, File file) {
        this.tileMapActivity = tileMapImportActivity;
        this.file = file;
    }

    @Override
    public final void onResult(String str) {
        // The delete result is ignored; the list is refreshed either way, so it shows whatever is
        // on disk.
        this.file.delete();
        this.tileMapActivity.refreshFileList();
    }
}
