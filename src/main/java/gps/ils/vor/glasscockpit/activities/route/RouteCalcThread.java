/*
 * Builds the route editor's item list off the UI thread, then posts the outcome to the UI thread
 * wrapped in a RouteEditLoadFinisher. When the editor was opened from edit mode, it copies the
 * route manager's waypoints into RouteEditItem objects, recomputes nav notes and legs if the route
 * was edited, looks up airport icon types, applies alternate airports and recalculates legs.
 * Otherwise it reads alternate airports for the current path and original route name, then loads
 * the items. Each database pass opens its own NavDatabase and skips its work if opening fails.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import geo.NavItem;

import java.util.ArrayList;

/**
 * Worker thread for Route Edit activity. It builds the list of route items
 * on a worker thread.
 */
public final class RouteCalcThread extends Thread {
    final RouteEdit routeEdit;
    final ProgressDlg progressDlg;

    public RouteCalcThread(RouteEdit routeEdit, ProgressDlg progressDlg) {
        this.routeEdit = routeEdit;
        this.progressDlg = progressDlg;

    }

    @Override
    public final void run() {
        OperationResult result;
        routeEdit.getString(R.string.error_Internal);

        if (RouteEdit.isOpenedFromEdit(routeEdit)) {
            // The waypoints compose the current active route
                //  - create copies of waypoints into new list of RouteEditItem
            int count = RouteManager.getWaypointCount();
            // A negative count from the manager is treated as an empty route, so the list capacity
            // and the loop stay valid.
            if (count < 0) {
                count = 0;
            }
            ArrayList<RouteEditItem> items = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                Waypoint wpt = RouteManager.getWaypointAt(i);
                // Null waypoints are skipped, so the list can hold fewer entries than count.
                if (wpt != null) {
                    items.add(new RouteEditItem(wpt));
                }
            }
            // Leg elevations are cleared and nav notes recomputed only for an edited route;
            // recalcAll follows so the legs match the new notes.
            if (RouteManager.getWasEdited()) {
                routeEdit.clearLegElevations();
                NavDatabase navDB = new NavDatabase();
                // If the database fails to open, nav notes stay as they were, but recalcAll still
                // runs.
                if (navDB.open()) {
                    int size = items.size();
                    for (int i = 0; i < size; i++) {
                        RouteEditItem item = items.get(i);
                        if (item != null) {
                            Waypoint wpt = item.routeWpt;
                            if (wpt != null) {
                                routeEdit.computeNavNotes(navDB, wpt);
                            }
                        }
                    }
                    navDB.close();
                }
                routeEdit.recalcAll(items);
            }
                //  - compute iconType for items of type 8
            NavDatabase iconDB = new NavDatabase();
            if (iconDB.open()) {
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    RouteEditItem item = items.get(i);
                    if (item != null) {
                        Waypoint wpt = item.routeWpt;
                        if (wpt != null) {
                            NavItem navItem = wpt.navItem;
                            // Only airport items get an icon type. A negative path id means no
                            // match, and the waypoint keeps its current icon.
                            if (navItem.itemType == NavItem.ITEMTYPE_APT) {
                                long pathId = iconDB.findPathId(navItem.path, false);
                                if (pathId >= 0L) {
                                    wpt.iconType = iconDB.getIconType((int) pathId, wpt.navItem.icao);
                                }
                            }
                        }
                    }
                }
                iconDB.close();
            }
            // A pending alternate map from edit mode replaces the activity's alternates and is
            // then cleared, so it is applied only once.
            if (RouteEdit.getAltnAirportsMapEdit() != null) {
                RouteEdit.setAltnAirports(routeEdit, RouteEdit.getAltnAirportsMapEdit());
                RouteEdit.clearAltnAirportsMapEdit();
            }
            NavDatabase altnDB = new NavDatabase();
            if (altnDB.open()) {
                routeEdit.buildAltnEntries(altnDB, items);
                altnDB.close();
            }
            // This recalcAll runs after the alternates are set and built, whether or not the
            // edited-route pass above already ran it.
            routeEdit.recalcAll(items);
            // Success is reported as status 0 with an empty message and the item list as payload.
            result = new OperationResult(0, "", items);
        } else {
            // we're loading saved route from a given path
            RouteEdit.setAltnAirports(routeEdit, RouteEdit.readAltnAirports(RouteEdit.getCurrentPath(routeEdit), RouteEdit.getOriginalRouteName(routeEdit)));
            // Alternates are set before the route items are loaded.
            result = RouteEdit.loadRouteItems(routeEdit);
        }

        // Post completion states to UI thread
        routeEdit.runOnUiThread(new RouteEditLoadFinisher(this, result));
    }

}
