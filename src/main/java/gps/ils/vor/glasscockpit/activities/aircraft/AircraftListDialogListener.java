/*
 * Implements ActionListener2 with an onAction that does nothing when called, and keeps the
 * AircraftList it was created for.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

@SuppressWarnings("all")
public final class AircraftListDialogListener
    implements gps.ils.vor.glasscockpit.dialogs.ActionListener2
{

    @Override
    public final void onAction()
    {
    }

    final AircraftList aircraftList;

    public AircraftListDialogListener(AircraftList aircraftlist)
    {
        super();
        aircraftList = aircraftlist;
    }
}
