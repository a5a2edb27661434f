package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class FlightPlanDismissListener implements ActionCallback2
{
    final AircraftEditFragment2 fragment;

    public FlightPlanDismissListener(AircraftEditFragment2 fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onAction()
    {
    }
}
