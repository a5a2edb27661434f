package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Dialog callback of RouteList that needs no action.
 */
public final class RouteListCancelCallback implements ActionCallback2 {
    final RouteList routeList;

    public RouteListCancelCallback(RouteList routeList) {
        this.routeList = routeList;
    }

    /**
     * Present only to satisfy the dialog interface; cancelling needs no work.
     */
    @Override
    public final void onAction() {
    }
}
