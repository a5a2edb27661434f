/*
 * Forwards a context menu choice, both from and to, to the list activity's static
 * handleContextMenuAction, together with the activity it was built for.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

//   ===========================
// class FlightPlanListChoiceListener :
//   ===========================

public final class FlightPlanListChoiceListener implements RangeListener {
   final FlightPlanListActivity activity;

   public FlightPlanListChoiceListener(FlightPlanListActivity act) {
      activity = act;
   }
   @Override
   public void onRangeChanged(int from, int to) {
      FlightPlanListActivity.handleContextMenuAction(activity, from, to);
   }
}
