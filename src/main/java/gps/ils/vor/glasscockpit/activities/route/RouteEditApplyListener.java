/*
 * Dialog result callback that restarts the route editor's wind calculation whenever a result
 * arrives, ignoring the returned string.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class RouteEditApplyListener implements ResultCallback {

    public RouteEditApplyListener(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    final RouteEdit routeEdit;

    @Override
    public void onResult(String str) {
        routeEdit.startWindCalc();
    }
}
