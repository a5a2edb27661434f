/*
 * Deletes the chosen pilots from the logbook database on a background thread and passes an
 * OperationResult to DeleteResultRunnable on the UI thread. Ids are deleted one at a time. The
 * first one that removes no row stops the loop, so the result data lists only the ids deleted
 * before it.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import aircraft.LogbookDatabase;

import java.util.ArrayList;

/**
 * Vlakno vymazania pilota z databazy.
 */
public final class DeleteThread extends Thread {
    final PilotList pilotList;
    final ArrayList selectedIds;
    final ProgressDlg progressDlg;

    public DeleteThread(PilotList pilotList, ArrayList selectedIds, ProgressDlg progressDlg) {
        super();
        this.pilotList = pilotList;
        this.selectedIds = selectedIds;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run() {
        OperationResult result;

        LogbookDatabase logbookDatabase = new LogbookDatabase();

        if (logbookDatabase.openAndUpgrade(false)) {
            ArrayList ids = new ArrayList();

            // Stays null while every delete removes a row, and the check after the loop uses that
            // to build the code 0 result. Example: for ids [4, 7, 9], if 7 removes no row the
            // result is code 2 with data [4] and 9 is never tried.
            result = null;
            for (Object id : selectedIds) {
                long deletedRows = logbookDatabase.deletePilot((Long)id);

                if (deletedRows > 0)
                    ids.add(id);
                else {
                    logbookDatabase.closeDatabase();
                    result = new OperationResult(2, pilotList.getString(R.string.dialogs_DeletingError), ids);
                    break;
                }
            }

            if (result == null) {
                logbookDatabase.closeDatabase();
                result = new OperationResult(0, "", ids);
            }
        } else
            result = new OperationResult(2, pilotList.getString(R.string.dialogs_DatabaseOpeningError), new ArrayList());

        pilotList.runOnUiThread(new DeleteResultRunnable(this, result));
    }
}
