/*
 * Dialog action listener bound to a route editor; its action does nothing when invoked.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class EmptyRouteEditDialogListener implements ActionListener2 {

    final RouteEdit routeEdit;

    public EmptyRouteEditDialogListener(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    /**
     * Invoking the action leaves the editor and its route unchanged.
     */
    @Override
    public void onAction() {
    }
}
