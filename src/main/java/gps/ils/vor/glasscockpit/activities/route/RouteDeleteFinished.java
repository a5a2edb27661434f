/*
 * Runs on the UI thread after DeleteRouteThread finishes. It dismisses the progress dialog, then
 * either shows the error message or confirms success and removes the deleted row.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class RouteDeleteFinished implements Runnable {
    final DeleteRouteThread thread;
    final OperationResult result;

    public RouteDeleteFinished(DeleteRouteThread thread, OperationResult result) {
        this.thread = thread;
        this.result = result;
    }

    @Override
    public final void run() {
        final DeleteRouteThread t = thread;
        ProgressDlg.dismissSafely(t.progressDlg, t.list);
        if (result.getCode() != OperationResult.OK)
            InfoDialogManager.showToast(Toast.LENGTH_LONG, t.list, result.getMessage());
        else {
            InfoDialogManager.showToastResource(t.list, R.string.dialogs_ActionCompleted, Toast.LENGTH_LONG);
            // The removal reuses the position the thread deleted, so the adapter's items must not
            // shift between the thread's start and this callback.
            RouteList.getAdapter(t.list).getItems().remove(t.position);
            RouteList.getAdapter(t.list).notifyItemRemoved(t.position);
            t.list.updateBottomLayouts(RouteList.getAdapter(t.list).countSelected());
        }
    }
}
