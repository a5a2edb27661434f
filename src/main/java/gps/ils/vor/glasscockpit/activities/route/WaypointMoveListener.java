/*
 * Moves a waypoint of the RouteEdit route from its original position to a newly picked one.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class WaypointMoveListener implements RangeListener {
    final RouteEdit edit;
    final int originalPos;

    public WaypointMoveListener(RouteEdit edit, int originalPos) {
        this.edit = edit;
        this.originalPos = originalPos;
    }

    @Override
    public final void onRangeChanged(int newPos, int value2) {
        // Picking the same position does nothing; otherwise the name fields are updated before the
        // move.
        if (newPos != originalPos) {
            edit.updateNameFields(true, true);
            RouteEdit.moveWaypoint(edit, originalPos, newPos);
        }
    }
}
