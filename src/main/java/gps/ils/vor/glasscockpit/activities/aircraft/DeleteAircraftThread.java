/*
 * Background thread that deletes the selected aircraft from the logbook database and hands an
 * OperationResult to ReloadAircraftRunnable on the UI thread. The result carries code 0 on success
 * or 2 on failure, a message, and the ids that were deleted.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import java.util.ArrayList;

import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 *  Delete aircraft.
 *
 *
 */
public final class DeleteAircraftThread extends Thread
{
    final AircraftList list;
    ArrayList<Long> selectedIds;
    final ProgressDlg progressDlg;

    /**
     * Constructor
     */
    public DeleteAircraftThread(
            AircraftList list, ArrayList<Long> selectedIds, ProgressDlg progressDlg)
    {
        this.list = list;
        this.selectedIds = selectedIds;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run()
    {
        OperationResult result = null;

        // Open the database
        LogbookDatabase db = new LogbookDatabase();
        if (db.openAndUpgrade(false))
        {
            // Delete aircraft
            ArrayList<Long> deletedIds = new ArrayList<>();
            boolean error = false;
            // Stops at the first failed delete; ids deleted before it stay in deletedIds so the
            // list can still drop them.
            for (long aircraftId : selectedIds)
            {
                // A return of zero or less is treated as a failed delete.
                if (db.deleteAircraft(aircraftId) <= 0)
                {
                    result = new OperationResult(Integer.valueOf(2),
                            list.getString(R.string.dialogs_DeletingError), deletedIds);
                    db.closeDatabase();
                    error = true;
                    break;
                }
                deletedIds.add(aircraftId);
            }

            // Success
            if (!error)
            {
                // An empty selection also ends here, with code 0 and an empty id list.
                result = new OperationResult(Integer.valueOf(0), "", deletedIds);
                db.closeDatabase();
            }
        }
        else
            result = new OperationResult(Integer.valueOf(2),
                    list.getString(R.string.dialogs_DatabaseOpeningError), new ArrayList<Long>());

        // Show result in main thread
        list.runOnUiThread(new ReloadAircraftRunnable(this, result));
    }
}
