/*
 * Dialog result handler that starts navigation on the edited route once the user confirms; the
 * dialog's input text is ignored.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class RouteEditConfirmCallback implements ResultCallback {

    final RouteEdit routeEdit;

    public RouteEditConfirmCallback(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    @Override
    public final void onResult(String input) {
        routeEdit.startRouteNavigation();
    }
}
