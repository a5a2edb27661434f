/*
 * Runs on the UI thread after a single plan read finishes, dismissing the progress dialog and
 * merging the result into the list adapter. An edited row, told by a non-negative edited position,
 * keeps its slot and only gets the new plan object. A new plan is inserted at the slot from
 * findInsertPos, highlighted and scrolled into view, and a timer clears the highlight later. A
 * failed read shows a long toast and calls fillFplList on the activity.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.widget.Toast;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;
import java.util.Timer;

//   ===========================
// class FlightPlanAddedCallback :
//   ===========================
  public final class FlightPlanAddedCallback implements Runnable {
     final FlightPlanReadThread readThread;
     final OperationResult result;
     public FlightPlanAddedCallback(FlightPlanReadThread thread, OperationResult opres) {
        readThread = thread;
        result = opres;
     }

     @Override
     public void run() {
        ProgressDlg.dismissSafely(readThread.progressDlg, readThread.activity);
        if (result.isSuccess()) {
           if (FlightPlanListActivity.getEditedPos(readThread.activity) >= 0) { // edited: existing record
              ArrayList<FlightPlanItem> items =
                 FlightPlanListActivity.getAdapter(readThread.activity).getItemList();
              // The row keeps the same index in the list and the adapter, so no insert or remove
              // notification is sent here.
              items.get(FlightPlanListActivity.getEditedPos(readThread.activity)).fpl =
                 (FlightPlan)result.getData();
              FlightPlanListActivity.getAdapter(readThread.activity).highlightItem(
                 FlightPlanListActivity.getEditedPos(readThread.activity));
           }
           else {
              FlightPlan fpl = (FlightPlan)result.getData();
              int pos = FlightPlanListActivity.findInsertPos(readThread.activity, fpl);
              FlightPlanItem it = new FlightPlanItem();
              it.fpl = fpl;
              it.isHighlighted = true;
              // The item is added to the backing list before notifyItemInserted, so the adapter
              // already sees the larger size when it is told.
              FlightPlanListActivity.getAdapter(readThread.activity).getItemList().add(pos, it);
              FlightPlanListActivity.getAdapter(readThread.activity).notifyItemInserted(pos);
              FlightPlanListActivity.getRecyclerView(readThread.activity).scrollToPosition(pos);
              FlightPlanListAdapter adapter = FlightPlanListActivity.getAdapter(readThread.activity);
              // the highlight is removed after 2 s
              Timer timer = new Timer();
              // The task keeps the index pos, not the item, so it clears whatever item sits there
              // 2000 ms later.
              timer.schedule(new HighlightTimerTask(adapter, pos), 2000L);
           }
        }
        else {
           InfoDialogManager.showToast(
              Toast.LENGTH_LONG,
              readThread.activity, result.getMessage());
           readThread.activity.fillFplList();
        }
     }
  }
