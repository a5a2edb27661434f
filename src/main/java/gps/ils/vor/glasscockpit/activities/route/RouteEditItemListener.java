/*
 * Handles clicks and actions on route editor rows. A menu request opens the waypoint context menu;
 * otherwise an active editor returns the clicked waypoint, or an alternate airport, as its result.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.util.Log;

import gps.ils.vor.glasscockpit.data.route.Waypoint;

public final class RouteEditItemListener implements RouteActionListener {

    final RouteEdit routeEdit;

    public RouteEditItemListener(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    public void onRouteItemClick(Waypoint wpt, int pos, boolean menuPlease) {
        Log.d("AAA", "Clicked pos = " + pos + ", " + menuPlease);
        // A click that asks for a menu always opens the context menu with the flag false.
        // Otherwise an inactive editor ignores the click and a negative position is skipped.
        if (menuPlease) {
            RouteEdit.showWptContextMenu(routeEdit, wpt, pos, false);
        } else if (RouteEdit.isActive(routeEdit)) {
            if (pos >= 0)
                routeEdit.returnWptSelection(pos);
        }
    }

    public void onRouteItemAction(Waypoint wpt, int pos, int actionType, boolean menuPlease) {
        if (menuPlease) {
            RouteEdit.showWptContextMenu(routeEdit, wpt, pos, true);
        } else if ((RouteEdit.isActive(routeEdit) && actionType == 0) ||
                actionType == 1) {
            if (actionType == 1) {
                // Type 1 uses the alternate at index 1 and type 0 the one at index 0; both are
                // returned under the NAV1 key, and only when that alternate is valid.
                if (RouteEdit.getAltnAirports(routeEdit)[1].isValid()) {
                    RouteEdit.finishWithResult(routeEdit, "RouteAltnAirportSelectedNAV1",
                            RouteEdit.getAltnAirports(routeEdit)[1].serialize());
                }
            } else if (RouteEdit.getAltnAirports(routeEdit)[0].isValid()) {
                RouteEdit.finishWithResult(routeEdit, "RouteAltnAirportSelectedNAV1",
                        RouteEdit.getAltnAirports(routeEdit)[0].serialize());
            }
        }
    }
}
