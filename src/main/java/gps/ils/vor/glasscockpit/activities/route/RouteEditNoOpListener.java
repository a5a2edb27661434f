package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.DialogCallback4;

/** Dialog callback of the route editor without own behaviour */
public final class RouteEditNoOpListener implements DialogCallback4 {
    /**
     * Holds the editor but adds no behaviour.
     */
    final RouteEdit routeEdit;

    public RouteEditNoOpListener(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }
}
