package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Dialog callback of RouteEdit that needs no action.
 */
public final class RouteEditDismissCallback implements ActionCallback2 {
    final RouteEdit routeEdit;

    public RouteEditDismissCallback(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    /**
     * A dismiss needs no action in RouteEdit.
     */
    @Override
    public final void onAction() {
    }
}
