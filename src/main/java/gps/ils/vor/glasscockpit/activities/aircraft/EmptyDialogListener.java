/*
 * Dialog callback whose onAction does nothing, for dialogs that need a listener but no follow-up
 * action.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class EmptyDialogListener implements ActionCallback2
{
    final AircraftEditFragment m;

    public EmptyDialogListener(AircraftEditFragment m1)
    {
        m = m1;
    }

    @Override
    public final void onAction()
    {
    }
}
