/*
 * List activity holder for a dialog action listener; onAction has an empty body, so invoking it
 * changes neither the activity nor its list.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

//   ===========================
// class FlightPlanListDialogListener :
//   ===========================

public final class FlightPlanListDialogListener implements ActionListener2 {
   final FlightPlanListActivity activity;
   public FlightPlanListDialogListener(FlightPlanListActivity act) {
      activity = act;
   }
   @Override
   public void onAction() {
    }

}
