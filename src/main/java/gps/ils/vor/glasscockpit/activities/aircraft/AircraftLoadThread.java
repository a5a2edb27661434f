package gps.ils.vor.glasscockpit.activities.aircraft;

import aircraft.Aircraft;
import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.OperationResult;

@SuppressWarnings("all")
public final class AircraftLoadThread extends Thread
{

    public AircraftLoadThread(AircraftList aircraftlist, long l, gps.ils.vor.glasscockpit.dialogs.ProgressDlg progressdlg, boolean flag)
    {
        super();
        aircraftList = aircraftlist;
        id = l;
        progressDlg = progressdlg;
        isEdit = flag;
    }

    @Override
    public final void run()
    {
        AircraftList aircraftlist = aircraftList;
        long l = id;
        // Failures use code 2. Success uses code 0 with an empty message and the aircraft as data.
        Integer integer = Integer.valueOf(2);
        LogbookDatabase logbookdatabase = new LogbookDatabase();
        Object obj;
        if(!logbookdatabase.openAndUpgrade(false))
            obj = new OperationResult(aircraftlist.getString(R.string.dialogs_DatabaseOpeningError), integer);
        else
        {
            Aircraft aircraftref = logbookdatabase.getAircraft(l);
            // The database is closed only after it opened successfully. A failed open is not
            // closed here.
            logbookdatabase.closeDatabase();
            // A missing row is reported as an internal error, not a lookup failure.
            if(aircraftref == null)
                obj = new OperationResult(aircraftlist.getString(R.string.error_Internal), integer);
            else
                obj = new OperationResult(Integer.valueOf(0), "", aircraftref);
        }
        aircraftList.runOnUiThread(new AircraftLoadResultRunnable(this, ((OperationResult) (obj))));
    }

    final AircraftList aircraftList;
    final long id;
    final gps.ils.vor.glasscockpit.dialogs.ProgressDlg progressDlg;
    final boolean isEdit;
}
