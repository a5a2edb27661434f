package gps.ils.vor.glasscockpit.activities.route;

import android.content.Intent;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.data.route.SavedRoute;
import gps.ils.vor.glasscockpit.dialogs.DateTimeDialog;
import gps.ils.vor.glasscockpit.dialogs.FlightBriefingCallback;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;

/**
 * Listener that is called when selected a menu item in the RouteList.
 */
public final class RouteListMenuListener implements FlightBriefingCallback {

    final RouteList routeList;
    final SavedRoute savedRoute;
    final int position;

    public RouteListMenuListener(RouteList routeList, SavedRoute savedRoute, int position) {
        this.routeList = routeList;
        this.savedRoute = savedRoute;
        this.position = position;
    }

    /**
     * Selected to open Aircraft List activity to choose aircraft for briefing
     */
    @Override
    public final void onAccept() {
        // The aircraft list opens in selection mode and is told the current briefing aircraft's
        // call sign, if one is set.
        Intent intent = new Intent(routeList, AircraftList.class);
        intent.putExtra("SelectItemPossible", true);
        if (RouteList.getBriefingAircraft(routeList) != null) {
            intent.putExtra("AircraftList.usedCallSign", RouteList.getBriefingAircraft(routeList).callSign);
        }
        RouteList.getBriefingAircraftLauncher(routeList).launch(intent, null);
    }

    /**
     * Selected to set current time for the departure time in briefing
     */
    @Override
    public final void onReset() {
        // A time of 0 is passed for "now"; the current UTC display choice is kept.
        RouteList.applyBriefingDeparture(routeList, 0L, RouteList.isBriefingShowUTC(routeList));
    }

    /**
     * Selected to open the dialog to set the departure time in briefing
     */
    @Override
    public final void onRefresh() {
        // Returns at once if a date-time dialog is already open, so two cannot be stacked.
        if (DateTimeDialog.isDialogOpened()) return;
        DateTimeDialog d = new DateTimeDialog(routeList, R.string.timeSet_Heading,
                RouteList.getBriefingDeparture(routeList), RouteList.isBriefingShowUTC(routeList), true,
                RouteList.isHideUi(routeList), new RouteSettingsListener(this));
        d.show();
    }

    /**
     * Selected to save the route and open the briefing
     */
    @Override
    public final void onSelectionChanged(boolean[] replaceTemplateFlag, FlightLogTemplate flightLogTemplate, int templateType) {
        // Saves the route at the stored list position with the chosen template options, then opens
        // the briefing.
        RouteList.saveAndOpenBriefing(routeList, savedRoute, position, RouteList.isBriefingShowUTC(routeList),
                replaceTemplateFlag, flightLogTemplate, templateType);
    }

    /**
     * Selected to clear aircraft selection in briefing
     */
    @Override
    public final void onDismissed() {
        // Clears the aircraft, marks the change, then shows no aircraft in the open briefing
        // dialog.
        RouteList.clearBriefingAircraft(routeList);
        RouteList.markBriefingAircraftChanged(routeList);
        RouteList.getFlightBriefingDlg(routeList).showAircraft(null);
    }

    /**
     * Selected to cancel the context menu
     */
    @Override
    public final void onCancel() {
    }
}
