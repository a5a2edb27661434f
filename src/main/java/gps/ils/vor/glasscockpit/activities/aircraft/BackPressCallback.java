/*
 * Handles back presses on the aircraft list in a fixed order: a row selection is cleared first,
 * then the bottom buttons are reset to state 0, and only when neither applies does the activity
 * finish.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import androidx.activity.OnBackPressedCallback;

public final class BackPressCallback extends OnBackPressedCallback {
    final AircraftList aircraftList;

    public BackPressCallback(AircraftList aircraftList) {
        // Passing true enables the callback at once, so it intercepts back presses from the start.
        super(true);
        this.aircraftList = aircraftList;
    }

    public final void handleOnBackPressed() {
        if (AircraftList.getAdapter(aircraftList).getSelectedCount() > 0) {
            AircraftList.getAdapter(aircraftList).setAllSelected(false);
            aircraftList.updateBottomButtons(AircraftList.getAdapter(aircraftList).getSelectedCount());
        } else if (AircraftList.hasBottomButtons(aircraftList)) {
            aircraftList.setBottomButtonsState(0);
        } else {
            aircraftList.finish();
        }
    }
}
