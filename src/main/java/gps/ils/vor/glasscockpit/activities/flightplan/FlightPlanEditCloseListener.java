/*
 * Keeps a reference to the edit activity for a dialog close action; onAction has an empty body, so
 * invoking it changes nothing in the activity.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

//   ===========================
// class FlightPlanEditCloseListener :
//   ===========================

public final class FlightPlanEditCloseListener implements ActionCallback2 {
   final FlightPlanEditActivity activity;
   public FlightPlanEditCloseListener(FlightPlanEditActivity act) {
      activity = act;
   }
   @Override
   public void onAction() {
    }

}
