/*
 * Captures a route list and an integer position when a delete confirmation is built, then, once
 * onResult fires, passes both to the static RouteList.deleteRoutes.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Deletes the routes once the dialog is confirmed.
 */
public final class RouteListDeleteConfirmCallback implements ResultCallback {
    /**
     * Final and set at construction, so later changes to the list do not update it.
     */
    final int pos;
    private final RouteList routeList;

    public RouteListDeleteConfirmCallback(RouteList routeList, int i) {
        this.routeList = routeList;
        this.pos = i;
    }

    @Override
    public final void onResult(String text) {
        // The dialog's text is ignored; only the stored position decides which routes are deleted.
        RouteList.deleteRoutes(routeList, pos);
    }

}
