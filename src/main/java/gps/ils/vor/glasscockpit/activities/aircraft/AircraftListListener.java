/*
 * Handles the title-bar buttons of the aircraft list: back cancels through the list, and the right
 * button shows its option menu.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class AircraftListListener implements TitleBarActions {
    private final AircraftList outer;

    public AircraftListListener(AircraftList outerInstance) {
        outer = outerInstance;
    }

    /**
     * The cancel handler is called with a null argument because no view is involved.
     */
    @Override
    public void onBackClick() { outer.onCancelPressed(null); }

    @Override
    public void onRightClick() {
        outer.showOptionMenu(false);
    }
}
