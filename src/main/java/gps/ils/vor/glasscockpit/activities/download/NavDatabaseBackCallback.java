/*
 * Back-press handler, enabled from construction, that ends DownloadNavDatabase with
 * RESULT_CANCELED in place of default back navigation.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

public final class NavDatabaseBackCallback extends OnBackPressedCallback {
    final DownloadNavDatabase database;

    public NavDatabaseBackCallback(DownloadNavDatabase database) {
        super(true);
        this.database = database;
    }

    @Override
    public final void handleOnBackPressed() {
        database.finishWithResult(Activity.RESULT_CANCELED);
    }
}
