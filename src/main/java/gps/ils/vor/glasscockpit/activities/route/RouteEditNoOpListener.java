package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ValueCancelListener;

/** Dialog callback of the route editor without own behaviour */
public final class RouteEditNoOpListener implements ValueCancelListener {
    /**
     * Holds the editor but adds no behaviour.
     */
    final RouteEdit routeEdit;

    public RouteEditNoOpListener(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }
}
