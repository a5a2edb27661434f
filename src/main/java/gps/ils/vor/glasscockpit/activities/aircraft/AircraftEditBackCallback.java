/*
 * Handles system back presses for the aircraft edit pager by closing the keyboard and finishing
 * through the pager.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import androidx.activity.OnBackPressedCallback;

public final class AircraftEditBackCallback extends OnBackPressedCallback {
    private final AircraftEditPager outer;

    public AircraftEditBackCallback(AircraftEditPager outerInstance) {
        // Passing true enables the callback at construction, so it intercepts back presses as soon
        // as it is registered.
        super(true);
        outer = outerInstance;
    }

    @Override
    public void handleOnBackPressed() {
        // Set result
        outer.closeKeyboardAndFinish();
    }
}
