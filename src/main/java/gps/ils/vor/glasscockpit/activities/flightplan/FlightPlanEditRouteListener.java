package gps.ils.vor.glasscockpit.activities.flightplan;

import android.view.View;

import app.flightplan.FlightPlan;
import app.flightplan.FplAircraft;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

//   ===========================
// class FlightPlanEditRouteListener :
//   ===========================
public final class FlightPlanEditRouteListener implements RangeListener {
   final FlightPlanEditActivity activity;
   public FlightPlanEditRouteListener(FlightPlanEditActivity act) {
      activity = act;
   }
   /**
    * The chosen index sets the level type, and the level button and field are refreshed on the whole window.
    */
   @Override
   public void onRangeChanged(int from, int to) {
      activity.setLevelType(FlightPlan.levelAt(from));
      View v = activity.getWindow().getDecorView();
      FplAircraft.updateLevelFields(v, activity.getLevelType());
   }
}
