/*
 * Renames a route folder in the navigation database on a background thread, then posts the outcome
 * to RenameFolderUiTask. The edited list position selects the saved route whose type the UI task
 * reuses. Each path ends in an OperationResult that is either OK with an empty message or code 2
 * with a localized error text.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.SavedRoute;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class RenameFolderThread extends Thread {

    final ProgressDlg progressDlg;
    final RouteList routeList;
    final String originalFolderName;
    final String newFolderName;

    public RenameFolderThread(RouteList routeList, String originalFolderName,
                              String newFolderName, ProgressDlg progressDlg) {

        this.routeList = routeList;
        this.originalFolderName = originalFolderName;
        this.newFolderName = newFolderName;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run() {
        OperationResult result;
        // If there is no route info at the edited position, the work ends with an internal error
        // and the database is never opened.
        SavedRoute route = RouteList.getAdapter(routeList).getRouteInfo(
                RouteList.getEditedPos(routeList));
        if (route == null) {
            result = new OperationResult(routeList.getString(
                    R.string.error_Internal), 2);
        } else {
            NavDatabase db = new NavDatabase();
            // If the database cannot be opened, the result carries the database-opening error
            // text.
            if (!db.open(null, true))
                result = new OperationResult(routeList.getString(R.string.dialogs_DatabaseOpeningError),
                        2);
            else {
                // The rename happens inside the list's current directory, from the original name
                // to the new one.
                String cur = RouteList.getCurrentDirectory(routeList);
                if (!db.renameFolder(cur, originalFolderName, newFolderName)) {
                    // The database is closed after either outcome of the rename, before the result
                    // is built.
                    db.close();
                    result = new OperationResult(routeList.getString(R.string.dialogs_DatabaseWriteError),
                            2);
                } else {
                    db.close();
                    result = new OperationResult("", OperationResult.OK);
                }
            }
        }

        // Every path, failures included, hands its result to the UI thread together with the
        // route, which is null on the internal-error path.
        routeList.runOnUiThread(new RenameFolderUiTask(this, result, route));
    }
}
