/*
 * Forwards the aircraft and flight log template chosen in a dialog to RouteList.exportRouteFile,
 * together with the route index captured at construction and a fixed argument of 15.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.AircraftSelectionCallback;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;

import aircraft.Aircraft;

/**
 * Callback for the selection of aircraft in the dialog
 */
public final class RouteListAircraftListener implements AircraftSelectionCallback {

    final RouteList routeList;
    /**
     * Captured when the listener is created and not re-read later.
     */
    final int selected;

    public RouteListAircraftListener(RouteList routeList, int selected) {
        this.routeList = routeList;
        this.selected = selected;
    }

    @Override
    public final void onAircraftSelected(Aircraft aircraft, FlightLogTemplate flightLogTemplate) {
        RouteList.exportRouteFile(routeList, selected, 15, aircraft, flightLogTemplate);
    }
}
