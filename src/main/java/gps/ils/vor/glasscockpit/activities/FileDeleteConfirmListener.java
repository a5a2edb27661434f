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
        // The existing map file is replaced: it is deleted (the result is ignored) and the import
        // starts.
        this.file.delete();
        this.tileMapActivity.startImport();
    }
}
