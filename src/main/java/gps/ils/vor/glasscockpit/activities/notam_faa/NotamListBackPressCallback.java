/*
 * Finishes the NOTAM list screen when the Android back button is pressed, in place of the default
 * back handling.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import androidx.activity.OnBackPressedCallback;

public final class NotamListBackPressCallback extends OnBackPressedCallback {
    final NotamFaaListActivity owner;

    public NotamListBackPressCallback(NotamFaaListActivity owner) {
        // Enabled from creation, so it takes every back press once registered.
        super(true);
        this.owner = owner;
    }

    @Override
    public void handleOnBackPressed() {
        // Android back button is pressed
        owner.finish();
    }
}
