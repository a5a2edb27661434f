/*
 * Dialog confirm callback bound to a route editor; its action does nothing when invoked.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class EmptyRouteEditConfirmListener implements ActionCallback2 {

    final RouteEdit routeEdit;

    public EmptyRouteEditConfirmListener(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    /**
     * Invoking the action leaves the editor and its route unchanged.
     */
    @Override
    public void onAction() {
    }
}
