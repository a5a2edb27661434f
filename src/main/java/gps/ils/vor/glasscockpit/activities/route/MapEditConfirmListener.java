/*
 * Result callback that holds a RouteEdit from construction and, each time onResult fires, hands
 * control to that editor's openMapOrWizard; it keeps no other state.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Dialog listener of the route editor that calls {@link RouteEdit#openMapOrWizard()}
 */
public final class MapEditConfirmListener implements ResultCallback {
    final RouteEdit routeEdit;

    public MapEditConfirmListener(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    @Override
    public final void onResult(String dlgResult) {
        // The dialog result is ignored; any result opens the map or the wizard.
        routeEdit.openMapOrWizard();
    }
}
