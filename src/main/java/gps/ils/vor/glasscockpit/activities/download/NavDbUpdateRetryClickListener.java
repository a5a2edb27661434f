package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

/**
 * Refreshes the check boxes and the selected countries on click.
 *
 */
public final class NavDbUpdateRetryClickListener implements View.OnClickListener {
    final DownloadNavDatabase database;

    public NavDbUpdateRetryClickListener(DownloadNavDatabase database) {
        this.database = database;
    }

    @Override
    public final void onClick(View view) {
        // Does the same refresh as NavDbUpdateClickListener, with the check boxes updated first.
        database.updateCheckBoxes();
        database.updateSelectedCountries();
    }
}
