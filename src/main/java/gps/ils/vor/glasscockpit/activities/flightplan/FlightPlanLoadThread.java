/*
 * Loads the flight plan list through FlightPlanListActivity.loadFplList on a background thread. It
 * then hands the result to FlightPlanLoadedCallback on the UI thread, which reads activity and
 * progressDlg from this object.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

// =======================
// class FlightPlanLoadThread:
// =======================

public final class FlightPlanLoadThread extends Thread {
   final FlightPlanListActivity activity;
   final ProgressDlg progressDlg;

   public FlightPlanLoadThread(FlightPlanListActivity a, ProgressDlg progrdlg) {
      activity = a;
      progressDlg = progrdlg;
   }

   @Override
   public void run() {
      OperationResult opres = FlightPlanListActivity.loadFplList(activity);
      activity.runOnUiThread(new FlightPlanLoadedCallback(this, opres));
   }
}
