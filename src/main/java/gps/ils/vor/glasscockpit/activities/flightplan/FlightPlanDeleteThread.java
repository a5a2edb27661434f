/*
 * Deletes the plan at a list position from the database off the UI thread, then posts a
 * FlightPlanDeletedCallback to the UI thread with the result. The callback reads position,
 * activity and progressDlg back from this thread object.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

// ===========================
// class FlightPlanDeleteThread :
// ===========================

  public final class FlightPlanDeleteThread extends Thread {
     final FlightPlanListActivity activity;
     final int position;
     final ProgressDlg progressDlg;

     public FlightPlanDeleteThread(FlightPlanListActivity a, int pos, ProgressDlg progrdlg) {
        activity = a;
        position = pos;
        progressDlg = progrdlg;
     }

     @Override
     public void run() {
        OperationResult opres = FlightPlanListActivity.deleteFplFromDb(activity, position);
        activity.runOnUiThread(new FlightPlanDeletedCallback(this, opres));
     }
  }
