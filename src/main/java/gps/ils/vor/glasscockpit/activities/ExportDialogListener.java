/*
 * Handles the route wind dialog. Dismissing it runs a one-off wind forecast over the active
 * route's waypoints and departure time. Switching the toggle on restarts route auto-wind with the
 * owner's progress handler.
 */
package gps.ils.vor.glasscockpit.activities;

import java.util.ArrayList;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.dialogs.AutoWindToggleCallback;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.RouteMapAutoWind;
import gps.ils.vor.glasscockpit.tools.RouteWindCalculator;

/**
 * Route wind dialog callbacks
 */
public final class ExportDialogListener implements AutoWindToggleCallback {

    /**
     * Owner activity
     */
    final FIFActivity owner;

    public ExportDialogListener(FIFActivity owner) {
        this.owner = owner;
    }

    /**
     * Start the wind forecast for the active flight plan
     */
    @Override
    public final void onDismissed(){
        ArrayList activeFlightPlan = RouteManager.cloneWaypoints();
        Aircraft aircraft = RouteManager.getAircraft();
        if (!Aircraft.hasCallSign(aircraft)) {
            // Use the active aircraft
            aircraft = Aircraft.loadActiveAircraft(owner);
        }
        // Stop existing autowind and start the wind forecast
        RouteMapAutoWind.stopAutoWind();
        // Auto-wind is stopped first so it does not run alongside this forecast. The value -1 is
        // passed as given, and results go to an ActiveRouteWindListener bound to the owner.
        RouteWindCalculator.startWindForecast(owner, activeFlightPlan, RouteManager.getDepartureTime(), aircraft,
                -1, FIFActivity.hideUi, new ActiveRouteWindListener(owner));
    }

    /**
     * Restart route autowind if enabled
     */
    @Override
    public final void onToggled(boolean enable) {
        // Switching the toggle off does nothing here; only enabling it triggers a restart.
        if (enable) {
            RouteMapAutoWind.restart(owner, FIFActivity.getHandlerProgress(owner));
        }
    }
}
