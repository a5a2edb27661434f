/*
 * Result callback for one row's menu that starts deleting the plan at its stored adapter position,
 * whatever option text arrives.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

//   ===========================
// class FlightPlanItemListener :
//   ===========================

public final class FlightPlanItemListener implements ResultCallback {
   final FlightPlanListActivity activity;
   final int position;           // item of adapter

   public FlightPlanItemListener(FlightPlanListActivity act, int pos) {
      activity = act;
      position = pos;
   }

   @Override
   public void onResult(String optionText) {
        // optionText is not checked, so any result leads to the delete.
        FlightPlanListActivity.startDeleteFpl(activity, position);
   }

}
