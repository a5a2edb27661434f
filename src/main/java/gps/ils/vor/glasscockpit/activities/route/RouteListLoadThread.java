/*
 * Background thread that loads the route list's items off the UI thread and hands the
 * OperationResult to RouteListLoadedRunnable on the UI thread. Its fields carry what that runnable
 * needs: the scroll state to restore, the progress dialog to dismiss, and an optional route name
 * and path to scroll to.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class RouteListLoadThread extends Thread {

    final RouteList routeList;
    final ScrollState recyclerViewState;
    final ProgressDlg progressDlg;
    final String name;
    final String path;

    public RouteListLoadThread(RouteList list, ScrollState state, ProgressDlg dlg,
                               String name, String path) {
        this.routeList = list;
        this.recyclerViewState = state;
        this.progressDlg = dlg;
        this.name = name;
        this.path = path;
    }

    @Override
    public final void run() {
        OperationResult result = RouteList.loadRouteItems(routeList);
        routeList.runOnUiThread(
            new RouteListLoadedRunnable(this, result));
    }
}
