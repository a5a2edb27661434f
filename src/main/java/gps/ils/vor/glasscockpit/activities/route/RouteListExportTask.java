/*
 * Finishes a ShareRouteThread export on the UI thread: it closes the thread's progress dialog,
 * then shows a failed OperationResult's message as a long toast, or for OK sends the exported file
 * with the thread's email subject.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Runs on the UI thread when the route export has finished.
 */
public final class RouteListExportTask implements Runnable {
    final ShareRouteThread exportThread;
    private final OperationResult result;

    public RouteListExportTask(ShareRouteThread exportThread, OperationResult opResult) {
        this.exportThread = exportThread;
        this.result = opResult;
    }

    // Shows the error on failure; otherwise sends the exported file and,
    // if that succeeded, clears the selection.
    @Override
    public final void run() {
        // The dialog is dismissed before either branch, so it does not stay open after a failure.
        ProgressDlg.dismissSafely(this.exportThread.progressDlg, this.exportThread.routeList);
        if (this.result.getCode() != OperationResult.OK) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this.exportThread.routeList, this.result.getMessage());
        } else if (AppUtils.sendFileAsText(this.exportThread.routeList, DataFolders.getTempDir() + "/" + this.exportThread.fileName, this.exportThread.emailSubject)) {
            RouteList.getAdapter(this.exportThread.routeList).selectAll(false);
            RouteList routeList = this.exportThread.routeList;
            // The bottom layouts get the new selected count, which is 0 after deselecting all.
            routeList.updateBottomLayouts(RouteList.getAdapter(routeList).countSelected());
        }
    }
}
