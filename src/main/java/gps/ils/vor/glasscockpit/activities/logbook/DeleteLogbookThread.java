/*
 * Deletes the selected logbook entries on a background thread, one by one in list order,
 * collecting the IDs whose delete succeeded. Each path posts exactly one DeleteCompletionRunnable
 * to the UI thread, carrying an OperationResult with code 0 and an empty message on success, or
 * code 2 with an error string.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.content.Context;

import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

public final class DeleteLogbookThread extends Thread {
    final LogbookList logbookList;
    final ArrayList<Long> selectedIds;
    final ProgressDlg progressDialog;

    public DeleteLogbookThread(LogbookList logbookList, ArrayList<Long> selectedIds, ProgressDlg progressDialog) {
        this.logbookList = logbookList;
        this.selectedIds = selectedIds;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        // The LogbookList activity doubles as the Context for error strings.
        Context context = logbookList;
        ArrayList<Long> selectedIds = this.selectedIds;

        OperationResult result;
        LogbookDatabase logbookDb = new LogbookDatabase();
        // If the database cannot be opened, nothing is deleted and the result carries an empty
        // list.
        if (logbookDb.openAndUpgrade(false)) {
            ArrayList<Long> removeList = new ArrayList<>();
            for (int index = 0; index < selectedIds.size(); index++) {
                Long logbookId = selectedIds.get(index);
                // A negative return counts as failure. Example: for IDs [5, 7, 9], if 7 fails, the
                // result holds [5] and 9 is never tried.
                if (logbookDb.deleteEntry(logbookId, true) >= 0)
                    removeList.add(logbookId);
                else {
                    // Stop at the first failure; entries deleted so far are still reported
                    logbookDb.closeDatabase();
                    result = new OperationResult(2, context.getString(R.string.dialogs_DeletingError), removeList);
                    logbookList.runOnUiThread(new DeleteCompletionRunnable(this, result));
                    return;
                }
            }
            // The database is closed before the result is posted, on both the success and the
            // early-failure path.
            logbookDb.closeDatabase();
            result = new OperationResult(0, "", removeList);
        } else
            result = new OperationResult(2, context.getString(R.string.dialogs_DatabaseOpeningError), new ArrayList());
        logbookList.runOnUiThread(new DeleteCompletionRunnable(this, result));
    }
}
