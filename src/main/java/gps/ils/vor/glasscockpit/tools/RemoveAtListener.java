/*
 * Dialog result callback that deletes the waypoint at a fixed index from the route through
 * RouteManager's static methods: it records an undo step first, removes the entry, then refreshes
 * the waypoints through the stored handler, without reading the input string.
 */
package gps.ils.vor.glasscockpit.tools;

import android.os.Handler;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class RemoveAtListener implements ResultCallback {
    final RouteManager routeManager;
    final int index;
    final Handler handler;

    public RemoveAtListener(RouteManager routeManager, int index, Handler handler)
        {
        this.routeManager = routeManager;
        this.index = index;
        this.handler = handler;
        }

    @Override
    public final void onResult(String input)
        {
        RouteManager.pushUndo();
        RouteManager.getWaypoints().remove(index);
        RouteManager.refreshWaypoints(handler, -1, 0.0f, null);
        }
}
