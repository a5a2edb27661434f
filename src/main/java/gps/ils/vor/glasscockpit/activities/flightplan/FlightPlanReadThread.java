/*
 * Reads one flight plan by id from FlightPlanDb on a background thread and posts a
 * FlightPlanAddedCallback to the UI thread in every case. A failed open or a null plan gives a
 * result with an error string and 2. Success gives code 0, an empty message and the plan as data.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import app.flightplan.FlightPlan;
import app.flightplan.FlightPlanDb;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

// =======================
// class FlightPlanReadThread:
// =======================

public final class FlightPlanReadThread extends Thread {
   final FlightPlanListActivity activity;
   final long itemId;
   final ProgressDlg progressDlg;
   public FlightPlanReadThread(FlightPlanListActivity a, long id, ProgressDlg progrdlg) {
      activity = a;
      itemId = id;
      progressDlg = progrdlg;
   }

   @Override
   public void run() {
      FlightPlan fpl = null;
      FlightPlanDb fpldb = new FlightPlanDb();
      OperationResult opres;
      if (fpldb.open() != 0)
         opres = new OperationResult(
            activity.getString(R.string.dialogs_DatabaseOpeningError), 2);
      else {
         fpl = fpldb.getFlightPlan(itemId);
         // Close is reached only when open returned 0, and it runs before the null check.
         fpldb.close();
         if (fpl == null)
            opres = new OperationResult(
               activity.getString(R.string.dialogs_DatabaseReadError), 2);
         else
            opres = new OperationResult(0, "", fpl);
      }
      activity.runOnUiThread(new FlightPlanAddedCallback(this, opres));
   }
}
