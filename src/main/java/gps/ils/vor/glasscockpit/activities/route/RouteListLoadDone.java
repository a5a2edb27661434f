/*
 * Runs on the UI thread after RouteListDeleteThread finishes. It dismisses the progress dialog,
 * toasts the message for any non-zero result code, and rebuilds the list in the current directory
 * from the result data. That data is the delete thread's snapshot with each deleted entry removed,
 * so after a failure partway through, the routes already deleted are gone from the list too.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
* Done callback
*/
public final class RouteListLoadDone implements Runnable
  {
  final RouteListDeleteThread deleteThread;
  final OperationResult result;

  public RouteListLoadDone(RouteListDeleteThread deleteThread, OperationResult result)
    {
    this.deleteThread = deleteThread;
    this.result = result;
    }

  /** Called after deleting is finished */
  @Override
  public final void run()
    {
    // Hide progress
    ProgressDlg.dismissSafely(deleteThread.progressDlg, deleteThread.routeList);

    // Notify the result
    if (result.getCode().intValue() != 0)
      InfoDialogManager.showToast(Toast.LENGTH_LONG, deleteThread.routeList, result.getMessage());

    // Replace the items and update the buttons
    RouteList.getAdapter(deleteThread.routeList).replaceItems((ArrayList)result.getData(), RouteList.getCurrentDirectory(deleteThread.routeList), null);
    deleteThread.routeList.updateButtons();
    // Counted after the replacement, so deleted entries no longer add to the selection.
    deleteThread.routeList.updateBottomLayouts(RouteList.getAdapter(deleteThread.routeList).countSelected());
    }
  }
