/*
 * Drives the aircraft step of starting navigation from RouteList for one SavedRoute: onDismiss
 * opens AircraftList so an aircraft can be picked, onPointSaved stores a changed choice with the
 * route and then opens the wind dialog or starts navigation, and onCancel clears the start dialog
 * held by RouteList.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.content.Intent;

import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.SavedRoute;
import gps.ils.vor.glasscockpit.dialogs.WizardListener;
import aircraft.Aircraft;

/**
 * Listener of the start navigation wizard in RouteList.
 */
public final class RouteListAircraftCallback implements WizardListener {
    final RouteList routeList;
    private final SavedRoute rli;

    public RouteListAircraftCallback(RouteList routeList, SavedRoute rli) {
        this.routeList = routeList;
        this.rli = rli;
    }

    @Override
    public final void onDismiss() {
        Intent intent = new Intent(routeList, AircraftList.class);
        intent.putExtra("SelectItemPossible", true);

        // The aircraft shown in the start dialog comes first; the stored active aircraft is loaded
        // only when there is no dialog or the dialog has no aircraft.
        Aircraft currentAircraft = null;
        if (RouteList.getStartNavDlg(routeList) != null) {
            currentAircraft = RouteList.getStartNavDlg(routeList).getAircraft();
        }
        if (currentAircraft == null) {
            currentAircraft = Aircraft.loadActiveAircraft(routeList);
        }
        // Pass the call sign of the current aircraft to the aircraft list
        if (Aircraft.hasCallSign(currentAircraft)) {
            intent.putExtra("AircraftList.usedCallSign", currentAircraft.callSign);
        }
        // The picked aircraft comes back to whichever callback RouteList's launcher was registered
        // with, not through this method.
        RouteList.getStartNavAircraftLauncher(routeList).launch(intent, null);
    }

    @Override
    public final void onPointSaved(Aircraft aircraft, boolean openWind) {

        // Both sides are compared as JSON, and a route aircraft without call sign and a null new
        // aircraft each become a fresh Aircraft, so keeping no aircraft on a route without one
        // counts as no change.
        String startNavAircraftStr = Aircraft.toJson(Aircraft.hasCallSign(rli.aircraftItem) ? rli.aircraftItem : new Aircraft());
        String newAircraftStr = Aircraft.toJson(aircraft != null ? aircraft : new Aircraft());

        if (!startNavAircraftStr.equals(newAircraftStr)) {
            NavDatabase navDb = new NavDatabase();
            // If the database cannot be opened, the save is skipped, but the in-memory route still
            // takes the new aircraft below.
            if (navDb.openDatabase(null, false)) {
                String parentFolder = RouteList.getCurrentDirectory(routeList);
                navDb.saveRouteAircraft(parentFolder, rli.name, aircraft);
                navDb.close();
            }
            rli.aircraftItem = aircraft != null ? aircraft : new Aircraft();
            // A null choice marks the route as using the default aircraft.
            rli.isDefaultAircraft = aircraft == null;
        }

        // Wind dialog or navigation start follows whether or not the aircraft changed.
        if (openWind) {
            RouteList.showWindDialog(routeList, rli);
        } else {
            routeList.startRouteNavigation(rli.name);
        }
    }

    @Override
    public final void onCancel() {
        RouteList.clearStartNavDlg(routeList);
    }
}
