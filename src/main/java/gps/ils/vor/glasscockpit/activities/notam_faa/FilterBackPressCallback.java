/*
 * Finishes the filter screen when the Android back button is pressed, in place of the default back
 * handling.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import androidx.activity.OnBackPressedCallback;

public final class FilterBackPressCallback extends OnBackPressedCallback {
    final NotamFaaListFilterActivity owner;

    public FilterBackPressCallback(NotamFaaListFilterActivity owner) {
        // Passing true makes the callback enabled from the start, so it takes back presses as soon
        // as it is registered.
        super(true);
        this.owner = owner;
    }

    @Override
    public void handleOnBackPressed() {
        // Android back button is pressed
        owner.finish();
    }
}
