/*
 * Loads a single aircraft by id from the logbook database on a background thread and posts the
 * outcome as an OperationResult to AircraftLoadResultRunnable on the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import aircraft.Aircraft;
import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.OperationResult;

@SuppressWarnings("all")
public final class AircraftLoadThread extends Thread
{

    public AircraftLoadThread(AircraftList aircraftList, long id, gps.ils.vor.glasscockpit.dialogs.ProgressDlg progressDlg, boolean isEdit)
    {
        super();
        this.aircraftList = aircraftList;
        this.id = id;
        this.progressDlg = progressDlg;
        this.isEdit = isEdit;
    }

    @Override
    public final void run()
    {
        // Code 2 marks both failure cases below; success uses code 0, an empty message and the
        // aircraft as data.
        Integer errorCode = Integer.valueOf(2);
        LogbookDatabase logbookDatabase = new LogbookDatabase();
        OperationResult result;
        // If the database cannot be opened, the result carries the database-opening error text and
        // no lookup is made.
        if(!logbookDatabase.openAndUpgrade(false))
            result = new OperationResult(aircraftList.getString(R.string.dialogs_DatabaseOpeningError), errorCode);
        else
        {
            Aircraft loadedAircraft = logbookDatabase.getAircraft(id);
            // The database is closed right after the single lookup, before the outcome is checked.
            // A null aircraft, for example from an unknown id, becomes an internal error result.
            logbookDatabase.closeDatabase();
            if(loadedAircraft == null)
                result = new OperationResult(aircraftList.getString(R.string.error_Internal), errorCode);
            else
                result = new OperationResult(Integer.valueOf(0), "", loadedAircraft);
        }
        // Every path reaches this post, so the progress dialog is dismissed whether the load
        // succeeds or fails.
        aircraftList.runOnUiThread(new AircraftLoadResultRunnable(this, result));
    }

    final AircraftList aircraftList;
    final long id;
    final gps.ils.vor.glasscockpit.dialogs.ProgressDlg progressDlg;
    final boolean isEdit;
}
