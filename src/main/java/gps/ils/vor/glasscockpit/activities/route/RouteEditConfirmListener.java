package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Dialog listener of the route editor that finishes the activity.
 */
public final class RouteEditConfirmListener implements ResultCallback {

    /** The route edit activity. */
    final RouteEdit routeEdit;

    /**
     * Creates the listener.
     *
     * @param routeEdit the route edit activity
     */
    public RouteEditConfirmListener(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    /**
     * Called with the dialog result.
     *
     * @param dlgResult status value returned by the dialog
     */
    @Override
    public final void onResult(String dlgResult) {
        // The dialog's result string is ignored; any result closes the route editor.
        routeEdit.finishActivity();
    }
}
