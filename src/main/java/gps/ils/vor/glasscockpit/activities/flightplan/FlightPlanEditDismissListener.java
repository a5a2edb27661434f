/*
 * Edit activity holder for a dialog dismiss action whose onAction body is empty, so the dismiss
 * event leaves the activity and its state unchanged.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

//   ===========================
// class FlightPlanEditDismissListener :
//   ===========================
public final class FlightPlanEditDismissListener implements ActionCallback2 {
   final FlightPlanEditActivity activity;
   public FlightPlanEditDismissListener(FlightPlanEditActivity act) {
      activity = act;
   }
   @Override
   public void onAction() {
   }
}
