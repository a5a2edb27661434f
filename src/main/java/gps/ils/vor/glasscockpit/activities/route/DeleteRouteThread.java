/*
 * Deletes one saved route or folder at a list position on a background thread and reports the
 * outcome to the UI thread through RouteDeleteFinished. It opens a new NavDatabase, reads the
 * SavedRoute from the adapter, calls deleteRouteOrFolder and closes the database.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.SavedRoute;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class DeleteRouteThread extends Thread {
    final RouteList list;
    final int position;
    final ProgressDlg progressDlg;

    public DeleteRouteThread(RouteList list, int position, ProgressDlg progressDlg) {
        this.list = list;
        this.position = position;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        OperationResult result;
        NavDatabase db = new NavDatabase();
        // If opening fails, nothing is deleted and only an error result is posted.
        if (!db.open(null, true))
            result = new OperationResult(list.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
        else {
            SavedRoute savedRoute = RouteList.getAdapter(list).getRouteInfo(position);
            int out = list.deleteRouteOrFolder(db, savedRoute);
            db.close();
            // A negative return counts as failure. Zero or more is success, with an empty message.
            if (out < 0)
                result = new OperationResult(list.getString(R.string.error_DeletingError), OperationResult.ERROR);
            else
                result = new OperationResult("", OperationResult.OK);
        }
        list.runOnUiThread(new RouteDeleteFinished(this, result));
    }
}
