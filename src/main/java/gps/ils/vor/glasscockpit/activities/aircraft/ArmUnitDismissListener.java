/*
 * Dismiss callback for the arm unit dialog; onAction has an empty body, so dismissal changes
 * nothing.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class ArmUnitDismissListener implements ActionCallback2
{
    final AircraftEditWbFragment fragment;

    public ArmUnitDismissListener(AircraftEditWbFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onAction()
    {
    }
}
