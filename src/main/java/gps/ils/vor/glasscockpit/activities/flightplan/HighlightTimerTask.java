/*
 * Timer task that fires on the Timer's own thread and hops to the UI thread through the adapter's
 * context, cast to Activity, to run HighlightResetTask.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.app.Activity;

import java.util.TimerTask;

//   ===========================
// class HighlightTimerTask :
//   ===========================

public final class HighlightTimerTask extends TimerTask {
   final FlightPlanListAdapter adapter;
   final int position;

   public HighlightTimerTask(FlightPlanListAdapter adap, int pos) {
      adapter = adap;
      position = pos;
   }

   @Override
   public void run() {
      ((Activity)FlightPlanListAdapter.getContext(adapter)).
      runOnUiThread(new HighlightResetTask(this));
   }
}
