/*
 * Forwards a picked list entry, as its index and value, unchanged to
 * AirspaceList.onContextItemClicked, which decides what the choice does.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class ListSelectionListener implements RangeListener {
    final AirspaceList airspaceList;

    public ListSelectionListener(AirspaceList airspaceList) {
        this.airspaceList = airspaceList;
    }

    @Override
    public final void onRangeChanged(int selection, int value) {
        AirspaceList.onContextItemClicked(this.airspaceList, selection, value);
    }
}
