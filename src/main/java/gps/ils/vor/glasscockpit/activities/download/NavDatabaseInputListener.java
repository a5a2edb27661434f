package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

// Finishes the activity with RESULT_OK when the dialog reports a result
public final class NavDatabaseInputListener implements ResultCallback {

    final DownloadNavDatabase database;

    public NavDatabaseInputListener(DownloadNavDatabase database) {
        this.database = database;
    }

    /**
     * The reported text is ignored; any result closes the screen with RESULT_OK.
     */
    @Override
    public void onResult(String result) {
        database.finishWithResult(Activity.RESULT_OK);
    }
}
