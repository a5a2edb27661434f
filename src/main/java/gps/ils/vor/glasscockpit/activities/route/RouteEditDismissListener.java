package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 * Dialog listener of the route editor that does nothing.
 */
public final class RouteEditDismissListener implements ActionListener2 {

    final RouteEdit routeEdit;

    public RouteEditDismissListener(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    /**
     * Dismissing this dialog has no effect on the route.
     */
    @Override
    public final void onAction() {}
}
