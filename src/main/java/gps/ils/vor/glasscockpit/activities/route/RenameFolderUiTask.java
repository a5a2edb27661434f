/*
 * Applies a finished folder rename on the UI thread. It closes the progress dialog and shows
 * either the error or a completion toast. It then replaces the edited row with a new folder row,
 * highlights that row, scrolls to it and schedules the highlight to be cleared.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import java.util.Timer;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.route.SavedRoute;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class RenameFolderUiTask implements Runnable {

    final RenameFolderThread thread;
    final OperationResult result;
    final SavedRoute route;

    public RenameFolderUiTask(RenameFolderThread thread, OperationResult result, SavedRoute route) {
        this.thread = thread;
        this.result = result;
        this.route = route;
    }

    @Override
    public void run() {
        ProgressDlg.dismissSafely(thread.progressDlg, thread.routeList);
        // Any result code other than OK shows its message and leaves the list untouched.
        if (result.getCode() != OperationResult.OK) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.routeList,
                    result.getMessage());
            return;
        }

        InfoDialogManager.showToastResource(thread.routeList, R.string.dialogs_ActionCompleted,
                Toast.LENGTH_LONG);

        // The old row is removed at the edited position before the new row is added; addRouteItem
        // returns the index where the new row went, and that index is highlighted.
        RouteList.getAdapter(thread.routeList).getItems().remove(RouteList.getEditedPos(thread.routeList));
        // The new folder row reuses the saved route's type; the remaining arguments are passed as
        // fixed values.
        int pos = thread.routeList.addRouteItem(thread.newFolderName, route.type,
                "", null, 0L, false,
                null, "", -1000000.0f);
        ((RouteListItem) RouteList.getAdapter(thread.routeList).getItems().get(pos))
                .isHighlighted = true;
        // The full refresh comes before ensureVisible, so the row at pos already exists when the
        // list scrolls to it.
        RouteList.getAdapter(thread.routeList).notifyDataSetChanged();
        RouteList.getAdapter(thread.routeList).ensureVisible(RouteList.getRecyclerView(thread.routeList), pos);
        // The adapter and position go to HighlightResetTimerTask, which later posts
        // ClearHighlightTask to the UI thread; each rename creates a new Timer.
        RouteListAdapter adapter = RouteList.getAdapter(thread.routeList);
        // The highlight of the renamed folder is cleared again after two seconds
        new Timer().schedule(new HighlightResetTimerTask(adapter, pos), 2000L);
    }
}
