/*
 * Applies a finished route-list load on the UI thread. It dismisses the progress dialog, then
 * either shows the error as a long toast or replaces the adapter items and the directory label.
 * Finally it refreshes the buttons and bottom layouts and scrolls to a requested route.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

public final class RouteListLoadedRunnable implements Runnable {

    final RouteListLoadThread thread;
    final OperationResult result;

    public RouteListLoadedRunnable(RouteListLoadThread thread, OperationResult result) {
        this.thread = thread;
        this.result = result;
    }

    @Override
    public final void run() {
        ProgressDlg.dismissSafely(thread.progressDlg, thread.routeList);

        // A non-zero code is treated as failure: only its message is shown, and the adapter keeps
        // its old items.
        if (result.getCode().intValue() != 0) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.routeList, result.getMessage());
        } else {
            // On success the data is cast, without a type check, to the list of route items.
            ArrayList<RouteListItem> itemList = (ArrayList<RouteListItem>) result.getData();
            RouteList.getAdapter(thread.routeList).replaceItems(
                itemList,
                RouteList.getCurrentDirectory(thread.routeList),
                thread.recyclerViewState);
            TextView info = thread.routeList.findViewById(R.id.directoryInfo);
            info.setText(RouteList.getCurrentDirectory(thread.routeList));
        }

        // Buttons and bottom layouts refresh in both branches, using the adapter's current
        // selection count.
        thread.routeList.updateButtons();
        thread.routeList.updateBottomLayouts(
            RouteList.getAdapter(thread.routeList).countSelected());

        // Scrolling happens only when both name and path were given and the route is found; an
        // offset of 0 puts the route at the top.
        if (thread.name != null && thread.path != null) {
            int index = RouteList.findRouteIndex(
                thread.routeList,
                thread.path,
                thread.name);
            if (index >= 0) {
                RouteList.getLayoutManager(thread.routeList).scrollToPositionWithOffset(index, 0);
            }
        }
    }
}
