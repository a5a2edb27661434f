package gps.ils.vor.glasscockpit.activities.flightplan;

import app.flightplan.FlightPlan;

//   ===========================
// class FlightPlanItem :
//   ===========================
//   Elements of list which is visualized by the companion RecyclerView.Adapter

public class FlightPlanItem {
   /**
    * Null until the flight plan is loaded.
    */
   public FlightPlan      fpl = null;
   public boolean         isSelected = false;
   public boolean         isHighlighted = false;
   /**
    * Defaults to 0.
    */
   public int             itemType = 0;
}
