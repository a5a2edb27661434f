/*
 * Turns a picker position into an altitude type id through typeIds, stores it in RouteWptEdit and
 * refreshes its input states.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

// Altitude type changed
public final class AltitudeTypeListener implements RangeListener
{
    final int[] typeIds;
    final RouteWptEdit routeWptEdit;

    public AltitudeTypeListener(RouteWptEdit routeWptEdit, int[] typeIds)
    {
        this.routeWptEdit = routeWptEdit;
        this.typeIds = typeIds;
    }
    @Override
    public void onRangeChanged(int newValue, int maximum)
    {
        // newValue is used as an index, so it must lie in 0..typeIds.length-1. maximum is ignored.
        routeWptEdit.setAltitudeType(typeIds[newValue]);
        routeWptEdit.updateInputStates();
    }
}
