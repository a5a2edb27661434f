package gps.ils.vor.glasscockpit.dlgs.airspace;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Copy the filter of an item to the other zoom levels.
 */
public final class AirspaceFilterItemListener implements ResultCallback {

    /**
     * Runs copyFilterToOtherZooms whatever command string comes back.
     */
    final AirspaceFilterAdapter owner;
    final FilterListItem item;

    public AirspaceFilterItemListener(AirspaceFilterAdapter owner, FilterListItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
	public final void onResult(String command) {
        AirspaceFilterAdapter.copyFilterToOtherZooms(owner, item);
	}
}
