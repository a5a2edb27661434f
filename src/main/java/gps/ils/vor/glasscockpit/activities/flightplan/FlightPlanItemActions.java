package gps.ils.vor.glasscockpit.activities.flightplan;

//   ===========================
// interface FlightPlanItemActions :
//   ===========================
//   Action on flight plan item

public interface FlightPlanItemActions {
}
