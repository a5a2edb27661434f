/*
 * Keeps the list activity for a dialog cancel action whose onAction body is empty, so cancelling
 * runs no code and leaves the list untouched.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

//   ===========================
// class FlightPlanListCancelListener :
//   ===========================

public final class FlightPlanListCancelListener implements ActionCallback2 {
   final FlightPlanListActivity activity;
   public FlightPlanListCancelListener(FlightPlanListActivity act) {
      activity = act;
   }
   @Override
   public void onAction() {
   }
}
