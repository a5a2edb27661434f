package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/** Dialog listener of the route editor that does nothing */
public final class RouteEditCancelListener implements ActionListener2 {
    final RouteEdit routeEdit;

    public RouteEditCancelListener(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    /**
     * Confirming this dialog has no effect; the route stays as it is.
     */
    @Override
    public final void onAction() {}
}
