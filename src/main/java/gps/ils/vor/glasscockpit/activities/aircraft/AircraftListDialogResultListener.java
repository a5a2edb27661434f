/*
 * Receives a dialog result, ignores the string itself, and calls AircraftList.deleteAircraft for
 * the list and position captured at construction.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

@SuppressWarnings("all")
public final class AircraftListDialogResultListener
    implements gps.ils.vor.glasscockpit.dialogs.ResultCallback
{

    @Override
    public final void onResult(String s)
    {
        AircraftList.deleteAircraft(aircraftList, position);
    }

    final AircraftList aircraftList;
    final int position;

    public AircraftListDialogResultListener(AircraftList aircraftlist, int i)
    {
        super();
        aircraftList = aircraftlist;
        position = i;
    }
}
