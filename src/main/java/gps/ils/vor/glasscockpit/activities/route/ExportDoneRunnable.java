/*
 * Runs on the UI thread after an ExportRouteThread finishes. It closes that thread's progress
 * dialog and reports its OperationResult on the RouteList.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ExportDoneRunnable implements Runnable
{
    final ExportRouteThread exportThread;
    final OperationResult result;

    public ExportDoneRunnable(ExportRouteThread exportThread, OperationResult result)
    {
        this.exportThread = exportThread;
        this.result = result;
    }

    @Override
    public void run()
    {

        // The dialog is dismissed before branching, so it closes on both failure and success.
        ProgressDlg.dismissSafely(exportThread.progressDlg, exportThread.routeList);
        // Any code other than OK shows the result's own message. OK shows a fixed message and
        // clears the selection.
        if (result.getCode() != OperationResult.OK)
        {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, exportThread.routeList, result.getMessage());
        }
        else
        {
            InfoDialogManager.showToastResource(exportThread.routeList, R.string.dialogs_Exported, Toast.LENGTH_LONG);

            // Unselect all items
            RouteList.getAdapter(exportThread.routeList).selectAll(false);
        }
    }
}
