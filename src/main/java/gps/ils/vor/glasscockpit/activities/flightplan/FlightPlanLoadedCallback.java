/*
 * Applies a finished list load on the UI thread after dismissing the progress dialog. Any code
 * other than OK shows a long toast and leaves the adapter untouched. Otherwise the data replaces
 * the adapter's items and the selection bar is reset to zero.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

//   ===========================
// class FlightPlanLoadedCallback :
//   ===========================

  public final class FlightPlanLoadedCallback implements Runnable {
     final FlightPlanLoadThread loadThread;
     final OperationResult result;

     public FlightPlanLoadedCallback(FlightPlanLoadThread thread, OperationResult opres) {
        loadThread = thread;
        result = opres;
     }

     @Override
     public void run() {
        ProgressDlg.dismissSafely(loadThread.progressDlg, loadThread.activity);
        if (result.getCode() != OperationResult.OK) {
           InfoDialogManager.showToast(
              Toast.LENGTH_LONG,
              loadThread.activity,
              result.getMessage());
           return;
        }
        // Only the ArrayList part of this cast is checked at runtime; the element type is not.
        ArrayList<FlightPlanItem> items = (ArrayList<FlightPlanItem>)result.getData();
        FlightPlanListActivity.getAdapter(loadThread.activity).updateItems(items, null);
        loadThread.activity.updateSelectionBar(0);
     }
  }
