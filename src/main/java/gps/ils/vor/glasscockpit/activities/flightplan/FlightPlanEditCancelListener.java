/*
 * Holds the edit activity for a dialog action callback whose onAction body is empty, so running it
 * neither reads the activity nor changes any state.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

//   ===========================
// class FlightPlanEditCancelListener :
//   ===========================

public final class FlightPlanEditCancelListener implements ActionCallback2 {
   final FlightPlanEditActivity activity;
   public FlightPlanEditCancelListener(FlightPlanEditActivity act) {
      activity = act;
   }
   @Override
   public void onAction() {
    }

}
