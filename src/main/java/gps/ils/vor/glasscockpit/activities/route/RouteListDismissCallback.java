package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Dialog callback of RouteList that needs no action.
 */
public final class RouteListDismissCallback implements ActionCallback2 {
    final RouteList routeList;

    public RouteListDismissCallback(RouteList routeList) {
        this.routeList = routeList;
    }

    /**
     * A dismiss needs no action in RouteList.
     */
    @Override
    public final void onAction() {
    }
}
