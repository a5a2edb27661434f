/*
 * Holds the edit activity for a dialog save action, but onAction has an empty body, so a call
 * saves nothing and changes no state.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

//   ===========================
// class FlightPlanEditSaveListener :
//   ===========================

public final class FlightPlanEditSaveListener implements ActionCallback2 {
   final FlightPlanEditActivity activity;
   public FlightPlanEditSaveListener(FlightPlanEditActivity act) {
      activity = act;
   }
   @Override
   public void onAction() {
   }

}
