/*
 * Item-actions implementation that only stores the list activity and declares no methods of its
 * own.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

public final class FlightPlanListCallback implements FlightPlanItemActions
{
	final FlightPlanListActivity activity;
	
	public FlightPlanListCallback(FlightPlanListActivity a)
	{
		activity=a;
	}
}
