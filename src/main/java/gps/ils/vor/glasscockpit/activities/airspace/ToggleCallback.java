/*
 * Receives the selected segment index from a toggle control and turns it into the AUP/UUP-only
 * flag: index 0 sets the flag and any other index clears it.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import kotlin.jvm.functions.Function1;

public final class ToggleCallback implements Function1<Object, Object> {
    final AirspaceList airspaceList;

    public ToggleCallback(AirspaceList listActivity) {
        airspaceList = listActivity;
    }

    @Override
    public final Object invoke(Object value) {
        // The value must be an Integer, or the cast throws.
        boolean mode = (Integer) value == 0;

        // Colors and list are refreshed only when the mode changes, so selecting the current
        // segment again does nothing.
        if (mode != AirspaceList.isAupUupOnly(airspaceList)) {
            AirspaceList.setAupUupOnly(airspaceList, mode);
            airspaceList.updateSegmentColors();
            airspaceList.fillListBox(null);
        }

        return null;
    }
}
