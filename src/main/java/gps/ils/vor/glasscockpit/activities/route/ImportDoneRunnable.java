/*
 * Finishes a route import on the UI thread. It dismisses the progress dialog, then either shows
 * the failure message or replaces the list contents with the imported routes. On both paths it
 * finally refreshes the buttons and the bottom layouts.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

public final class ImportDoneRunnable implements Runnable
{
    final RouteFileImportThread importThread;
    final OperationResult finalResult;

    public ImportDoneRunnable(RouteFileImportThread importThread, OperationResult finalResult)
    {
        this.importThread = importThread;
        this.finalResult = finalResult;
    }

    @Override
    public void run()
    {
        ProgressDlg.dismissSafely(importThread.progressDlg, importThread.routeList);
        if (finalResult.getCode() != OperationResult.OK)
        {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, importThread.routeList, finalResult.getMessage());
        }
        else
        {
            // On success, the result data must be an ArrayList holding RouteListItem objects. The
            // generic part of this cast is not checked at runtime.
            ArrayList<RouteListItem> newRoutes = (ArrayList<RouteListItem>)finalResult.getData();
            // The imported items replace the adapter contents for the current directory.
            RouteList.getAdapter(importThread.routeList).replaceItems(newRoutes, RouteList.getCurrentDirectory(importThread.routeList), null);
            InfoDialogManager.showToast(Toast.LENGTH_LONG, importThread.routeList, importThread.routeList.getString(R.string.dialogs_Imported));
        }

        // This runs on both paths, and the bottom layouts use the adapter's selected count after
        // any replacement.
        importThread.routeList.updateButtons();
        importThread.routeList.updateBottomLayouts(RouteList.getAdapter(importThread.routeList).countSelected());
    }
}
