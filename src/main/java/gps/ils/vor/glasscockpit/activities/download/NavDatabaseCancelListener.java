package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback;

public final class NavDatabaseCancelListener implements ActionCallback {
    final DownloadNavDatabase database;

    public NavDatabaseCancelListener(DownloadNavDatabase database) {
        this.database = database;
    }

    @Override
    public final void onDone() {
        // Cancelling only sets this static flag. The import thread resets it to false when it
        // starts, so a cancel counts only after that point.
        DownloadNavDatabase.finishImportThread = true;
    }
}
