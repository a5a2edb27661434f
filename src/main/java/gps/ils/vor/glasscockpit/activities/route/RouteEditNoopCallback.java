package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Dialog callback of RouteEdit that needs no action.
 */
public final class RouteEditNoopCallback implements ActionCallback2 {
    final RouteEdit routeEdit;

    public RouteEditNoopCallback(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    /**
     * Kept only so the dialog has a callback; the held RouteEdit is never used.
     */
    @Override
    public final void onAction() {
    }
}
