/*
 * Gives the route editor an ActionListener2 whose onAction does nothing, so invoking it leaves the
 * editor and its route unchanged.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 * Dialog action that deliberately does nothing; it only keeps the listener argument non-empty.
 */
public final class ExportCancelListener implements ActionListener2 {

    final RouteEdit routeEdit;

    public ExportCancelListener(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    @Override
    public final void onAction() {}
}
