/*
 * Relays the briefing dialog's events to a RouteEdit, and on cancel rolls the editor back to the
 * state it had when this callback was built. The constructor takes a snapshot of the aircraft,
 * whether the default aircraft was in use, the departure time and the edited flag. Only onCancel
 * reads that snapshot, and it writes back just the values that now differ. onSelectionChanged
 * builds a FlightRoute from the chosen sections and sets it as the current route before starting
 * FlightBriefing.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.content.Intent;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.data.route.FlightRoute;
import gps.ils.vor.glasscockpit.dialogs.FlightBriefingCallback;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;

public final class AircraftDialogCallback implements FlightBriefingCallback
{
    final RouteEdit routeEdit;
    final Aircraft origAircraft;
    final boolean origIsDefaultAircraft;
    final long origDepartureTime;
    final boolean origWasEdited;

    public AircraftDialogCallback(RouteEdit routeEdit, Aircraft origAircraft, boolean origIsDefaultAircraft, long origDepartureTime, boolean origWasEdited)
    {
        this.routeEdit = routeEdit;
        this.origAircraft = origAircraft;
        this.origIsDefaultAircraft = origIsDefaultAircraft;
        this.origDepartureTime = origDepartureTime;
        this.origWasEdited = origWasEdited;
    }

    @Override
    public void onAccept()
    {
        routeEdit.onSelectAircraftPressed(null);
    }

    @Override
    public void onReset()
    {
        routeEdit.setDepartureTime(0);
    }

    @Override
    public void onRefresh()
    {
        routeEdit.onDepartureDateTimePressed(null);
    }

    @Override
    public void onSelectionChanged(boolean[] selectedSections, FlightLogTemplate template, int maxNavPoints)
    {
        FlightRoute route = RouteEdit.buildFlightRoute(routeEdit, selectedSections, template, maxNavPoints);
        FlightRoute.setCurrent(route);
        Intent intent = new Intent(routeEdit, FlightBriefing.class);
        routeEdit.startActivity(intent);
    }

    @Override
    public void onDismissed()
    {
        // Dismissing switches to the default aircraft and marks the route edited. It keeps no
        // snapshot, unlike onCancel.
        routeEdit.useDefaultAircraft();
        RouteEdit.setWasEdited(routeEdit, true);
    }

    @Override
    public void onCancel()
    {
        // User pressed cancel - restore original aircraft, departure time, and edited state
        if (RouteEdit.getAircraftItem(routeEdit) != origAircraft || RouteEdit.isUsingDefaultAircraft(routeEdit) != origIsDefaultAircraft)
        {
            // Reached when the aircraft differs by object reference or the default flag changed.
            // The saved default flag decides whether the default or the saved aircraft object
            // comes back.
            if (origIsDefaultAircraft)
                routeEdit.useDefaultAircraft();
            else
                routeEdit.applyAircraft(origAircraft);
        }

        // Departure time is written back only when it actually moved.
        if (RouteEdit.getDepartureTime(routeEdit) != origDepartureTime)
            routeEdit.setDepartureTime(origDepartureTime);

        // The edited flag is always restored, undoing setWasEdited(true) calls such as the one in
        // onDismissed.
        RouteEdit.setWasEdited(routeEdit, origWasEdited);
    }
}
