/*
 * Deletes the record behind one list row on a background thread. run opens a new NavDatabase and
 * passes the adapter's item list and the row position to AirspaceList.deleteItemFromDb. It then
 * closes the database and picks a message: deleted, internal error when nothing was removed, or
 * database opening error. Last, it posts a DeleteFinishedRunnable with that message and the count
 * to the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.util.ArrayList;

public final class DeleteRecordThread extends Thread {
    final AirspaceList airspaceList;
    /**
     * Adapter index of the row; the finish step removes this same index from the adapter's list.
     */
    final int position;
    final ProgressDlg progressDialog;

    public DeleteRecordThread(AirspaceList airspaceList, int position, ProgressDlg progressDialog) {
        this.airspaceList = airspaceList;
        this.position = position;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        String message = "";
        int deletedNum = 0;
        NavDatabase database = new NavDatabase();
        // The adapter's own item list is read here; the finish step removes the deleted row from it.
        ArrayList results = AirspaceList.getAdapter(airspaceList).getItemList();

        // With no item list, run returns without posting anything, so this thread never dismisses
        // the progress dialog in that case.
        if (results != null) {
            boolean success = database.open(null, true);

            if (success) {
                deletedNum = airspaceList.deleteItemFromDb(database, results, position);
                // The database is closed only on the branch where it opened.
                database.close();

                if(deletedNum > 0) {
                    message = airspaceList.getString(R.string.dialogs_Deleted);
                } else {
                    message = airspaceList.getString(R.string.error_Internal);
                }
            } else {
                message = airspaceList.getString(R.string.dialogs_DatabaseOpeningError);
            }

            airspaceList.runOnUiThread(new DeleteFinishedRunnable(this, message, deletedNum));
        }
    }
}
