/*
 * Wraps the list activity as a dialog dismiss listener whose onAction body is empty, so a dismiss
 * runs no code and leaves all state as it was.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

//   ===========================
// class FlightPlanListDismissListener :
//   ===========================
public final class FlightPlanListDismissListener implements ActionListener2 {
   final FlightPlanListActivity activity;
   public FlightPlanListDismissListener(FlightPlanListActivity act) {
      activity = act;
   }
   @Override
   public void onAction() {
    }
}
