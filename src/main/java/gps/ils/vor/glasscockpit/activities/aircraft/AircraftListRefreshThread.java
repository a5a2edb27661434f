/*
 * Loads the aircraft list off the UI thread through AircraftList.loadAircraft, then posts the
 * OperationResult back with runOnUiThread to AircraftListRefreshRunnable, which closes the
 * progress dialog and shows the items or the error.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.tools.OperationResult;

@SuppressWarnings("all")
public final class AircraftListRefreshThread extends Thread
{

    public AircraftListRefreshThread(AircraftList aircraftlist, gps.ils.vor.glasscockpit.dialogs.ProgressDlg progressdlg)
    {
        super();
        aircraftList = aircraftlist;
        progressDlg = progressdlg;
    }

    @Override
    public final void run()
    {
        OperationResult operationresult = AircraftList.loadAircraft(aircraftList);
        aircraftList.runOnUiThread(new AircraftListRefreshRunnable(this, operationresult));
    }

    final gps.ils.vor.glasscockpit.dialogs.ProgressDlg progressDlg;
    final AircraftList aircraftList;
}
