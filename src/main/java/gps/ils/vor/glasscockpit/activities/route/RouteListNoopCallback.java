package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 * Dialog listener of RouteList that needs no action.
 */
public final class RouteListNoopCallback implements ActionListener2 {
    final RouteList routeList;

    public RouteListNoopCallback(RouteList routeList) {
        this.routeList = routeList;
    }

    /**
     * Exists only to satisfy ActionListener2; no action is needed.
     */
    @Override
    public final void onAction() {
    }
}
