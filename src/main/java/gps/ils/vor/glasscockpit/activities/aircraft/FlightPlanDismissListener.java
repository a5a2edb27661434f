/*
 * Dismiss callback for a flight plan dialog; onAction has an empty body, so dismissal changes
 * nothing.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class FlightPlanDismissListener implements ActionCallback2
{
    final AircraftFplFragment fragment;

    public FlightPlanDismissListener(AircraftFplFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onAction()
    {
    }
}
