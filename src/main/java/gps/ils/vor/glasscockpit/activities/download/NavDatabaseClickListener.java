/*
 * On any click, refreshes the nav database screen's checkboxes first and then its selected
 * countries, so the second step sees the updated boxes.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

public final class NavDatabaseClickListener implements View.OnClickListener {
    final DownloadNavDatabase owner;

    public NavDatabaseClickListener(DownloadNavDatabase owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.updateCheckBoxes();
        owner.updateSelectedCountries();
    }
}
