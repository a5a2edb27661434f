/*
 * When the dialog reports done, sets the finishImportThread flag on the given
 * StripClearanceChecker; routeEdit is stored but not used here.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback;
import gps.ils.vor.glasscockpit.tools.StripClearanceChecker;

/**
 * Asks the running terrain calculation to stop.
 */
public final class RouteEditImportCallback implements ActionCallback {
    final RouteEdit routeEdit;
    final StripClearanceChecker maxTerrain;

    public RouteEditImportCallback(RouteEdit routeEdit, StripClearanceChecker maxTerrain) {
        this.routeEdit = routeEdit;
        this.maxTerrain = maxTerrain;
    }

    @Override
    public final void onDone() {
        // Any exception from the assignment, such as a null checker, is swallowed, so onDone never
        // throws.
        try {
            maxTerrain.finishImportThread = true;
        } catch (Exception e) {
        }
    }
}
