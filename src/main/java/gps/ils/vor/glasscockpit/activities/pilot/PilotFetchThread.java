/*
 * Background thread that reads one pilot by id from the logbook database. It hands the outcome to
 * a PilotSaveResultRunnable on the UI thread. That runnable dismisses the progress dialog, then
 * either passes the pilot and isEdit to PilotList.insertPilot or shows the error message.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.content.Context;

import aircraft.LogbookDatabase;
import aircraft.Pilot;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

// Loads a single pilot from the database in the background
public final class PilotFetchThread extends Thread {
    final PilotList pilotList;
    final long id;
    final ProgressDlg progressDlg;
    final boolean isEdit;

    public PilotFetchThread(PilotList list, long id, ProgressDlg dlg, boolean isEdit) {
        this.pilotList = list;
        this.id = id;
        this.progressDlg = dlg;
        this.isEdit = isEdit;
    }
    @Override
    public final void run() {
        PilotList activity = pilotList;
        long pilotId = id;
        Context context = activity;
        // Failure results carry code 2 with a localized message; success uses code 0, an empty
        // message and the loaded Pilot as data.
        Integer errorCode = 2;
        OperationResult result = null;
        LogbookDatabase logbookDatabase = new LogbookDatabase();
        boolean savedOk = logbookDatabase.openAndUpgrade(false);

        if (!savedOk) {
            String errorMsg = context.getString(R.string.dialogs_DatabaseOpeningError);
            result = new OperationResult(errorMsg, errorCode);
        }
        else {
            Pilot editedPilot = logbookDatabase.getPilot(pilotId);
            // Closed right after the single read, before the result is built.
            logbookDatabase.closeDatabase();
            if (editedPilot == null) {
                result = new OperationResult(context.getString(R.string.error_Internal), errorCode);
            }
            else result = new OperationResult(Integer.valueOf(0), "", editedPilot);
        }
        pilotList.runOnUiThread(new PilotSaveResultRunnable(this, result));
    }
}
