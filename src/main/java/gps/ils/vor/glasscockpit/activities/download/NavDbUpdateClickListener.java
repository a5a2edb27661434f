package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

/**
 * Refreshes the check boxes and the selected countries on click.
 *
 */
public final class NavDbUpdateClickListener implements View.OnClickListener {
    final DownloadNavDatabase database;

    public NavDbUpdateClickListener(DownloadNavDatabase database) {
        this.database = database;
    }

    @Override
    public final void onClick(View view) {
        database.updateCheckBoxes();
        database.updateSelectedCountries();
    }
}
