/*
 * Result callback for DownloadNavDatabase dialogs that ignores the reported value, for cases where
 * closing the dialog needs no follow-up.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

// Result callback that ignores the result
public final class NavDatabaseNoOpListener implements ResultCallback {

    /**
     * Stored but not read by onResult.
     */
    final DownloadNavDatabase database;

    public NavDatabaseNoOpListener(DownloadNavDatabase database) {
        this.database = database;
    }

    @Override
    public void onResult(String result) {
        // Nothing needed
    }
}
