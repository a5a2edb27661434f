/*
 * Finishes a delete on the UI thread by first dismissing the progress dialog. On success the row
 * at the deleted position leaves both the backing list and the adapter, and the selection bar gets
 * the new selected count. On failure a long toast shows the message and the list is left as it is.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

// ===========================
// class FlightPlanDeletedCallback :
// ===========================
  public final class FlightPlanDeletedCallback implements Runnable {
     final FlightPlanDeleteThread deleteThread;
     final OperationResult result;

     public FlightPlanDeletedCallback(FlightPlanDeleteThread thread, OperationResult opres) {
        deleteThread = thread;
        result = opres;
     }

     @Override
     public void run() {
        ProgressDlg.dismissSafely(deleteThread.progressDlg, deleteThread.activity);
        if (result.isSuccess()) {
           // Removing by index and notifying with the same index keeps the adapter view in step
           // with its list.
           FlightPlanListActivity.getAdapter(deleteThread.activity).getItemList().remove(deleteThread.position);
           FlightPlanListActivity.getAdapter(deleteThread.activity).notifyItemRemoved(deleteThread.position);
           deleteThread.activity.updateSelectionBar(
              FlightPlanListActivity.getAdapter(deleteThread.activity).getSelectedCount());
        }
        else
           InfoDialogManager.showToast(
              Toast.LENGTH_LONG,
              deleteThread.activity,
              result.getMessage());
     }
  }
