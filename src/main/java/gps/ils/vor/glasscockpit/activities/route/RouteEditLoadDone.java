/*
 * Runs on the UI thread once RouteEditReorderThread has reversed and recalculated the route items.
 * It dismisses the progress dialog, shows an error dialog if the FIR check failed, then puts the
 * thread's item list into the RouteEdit adapter and refreshes the nav buttons, name fields and
 * route name.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.NullCodeListener;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
* Done callback
*/
public final class RouteEditLoadDone implements Runnable
  {
  final gps.ils.vor.glasscockpit.activities.route.RouteEditReorderThread reorderThread;
  final OperationResult result;

  public RouteEditLoadDone(gps.ils.vor.glasscockpit.activities.route.RouteEditReorderThread reorderThread, OperationResult result)
    {
    this.reorderThread = reorderThread;
    this.result = result;
    }

  /** Called after reordering is finished */
  @Override
  public final void run()
    {
    // Hide progress
    ProgressDlg.dismissSafely(reorderThread.progressDlg, reorderThread.routeEdit);

    // Report a FIR check error
    if (!result.isSuccess())
      {
      // The dialog does not stop the updates below, so the reordered list is shown even after a
      // failed FIR check.
      ConfirmDialog cd = new ConfirmDialog(reorderThread.routeEdit, null, new NullCodeListener(), RouteEdit.isHideUi(reorderThread.routeEdit));
      cd.setTitle(R.string.error_Error);
      cd.setMessageRes(R.string.routeEdit_FirError);
      cd.setIconRes(R.drawable.icon_stop_red);
      cd.show();
      }

    // Update the adapter
    RouteEdit.getAdapter(reorderThread.routeEdit).setItems(reorderThread.items, null);
    reorderThread.routeEdit.updateNavButtons();
    reorderThread.routeEdit.updateNameFields(true, true);
    RouteEdit.refreshRouteName(reorderThread.routeEdit);
    // The route is marked as edited after every reorder, whether or not the FIR check passed.
    RouteEdit.setWasEdited(reorderThread.routeEdit, true);
    }
  }
