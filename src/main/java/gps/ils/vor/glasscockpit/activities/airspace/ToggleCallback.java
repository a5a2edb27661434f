package gps.ils.vor.glasscockpit.activities.airspace;

import app.callbacks.ValueTransformer;

/**
 * Value 0 turns the AUP/UUP-only mode on and any other value turns it off. Colours and the list
 * refresh only when the mode actually changes.
 */
public final class ToggleCallback implements ValueTransformer {
    final AirspaceList airspaceList;

    public ToggleCallback(AirspaceList listActivity) {
        airspaceList = listActivity;
    }

    @Override
    public final Object apply(Object value) {
        boolean mode = (Integer) value == 0;

        if (mode != AirspaceList.isAupUupOnly(airspaceList)) {
            AirspaceList.setAupUupOnly(airspaceList, mode);
            airspaceList.updateSegmentColors();
            airspaceList.fillListBox(null);
        }

        return null;
    }
}
