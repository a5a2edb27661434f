/*
 * Maps the chosen menu index through FlightPlan.cruisingSpeedAt to a cruising speed type,
 * refreshes the speed button and recalculates the route; the to value is ignored.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

//   ===========================
// class FlightPlanEditOptionListener :
//   ===========================
public final class FlightPlanEditOptionListener implements RangeListener {
   final FlightPlanEditActivity activity;
   public FlightPlanEditOptionListener(FlightPlanEditActivity act) {
      activity = act;
   }
   @Override
   public void onRangeChanged(int from, int to) {
      // The type is stored first, because the button refresh on the next line is passed the
      // getter's value.
      activity.setCruisingSpeedType(FlightPlan.cruisingSpeedAt(from));
      activity.updateCruisingSpeedButton(activity.getCruisingSpeedType());
      activity.recalculateRoute();
   }
}
