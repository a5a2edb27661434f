/*
 * Wraps the edit activity as a dialog action callback; its onAction body is empty, so a call
 * returns at once without touching the activity or state.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

//   ===========================
// class FlightPlanEditDialogListener :
//   ===========================

public final class FlightPlanEditDialogListener implements ActionCallback2 {
   final FlightPlanEditActivity activity;
   public FlightPlanEditDialogListener(FlightPlanEditActivity act) {
      activity = act;
   }
   @Override
   public void onAction() {
    }

}
