/*
 * Posted with an action code that refreshes parts of the flight plan edit screen. Code 1 reloads
 * aircraft, pilot, timing and route fields and sets the flight date and departure time. Code 2
 * refills every field from the edited plan, and code 3 redoes only timing, route and other
 * information. Any other code does nothing.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.widget.EditText;

import gps.ils.vor.glasscockpit.R;

import java.util.Calendar;
import java.util.TimeZone;

public final class FlightPlanEditActionRunnable implements Runnable
{
	final FlightPlanEditActivity activity;
	final int action;
	public FlightPlanEditActionRunnable(FlightPlanEditActivity a, int act)
	{
		activity=a;
		action=act;
	}
	@Override
	public final void run()
	{
		switch (action)
		{
			case(1): // Refresh A/C and route
			{
				activity.loadAircraftFields();
				activity.updatePilotFields();
				activity.updateTotalEetAndEndurance();
				FlightPlanEditActivity.refreshRouteFields(activity);

				// Set Date of flight
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		        EditText boxDate = activity.findViewById(R.id.dateOfFlightEdit);
				boxDate.setText(FlightPlanEditActivity.formatDateYymmdd(cal));
				// DepartureTime comes from the launching intent; when that extra is missing, 0 is
				// passed.
				activity.setDepartureDateTime(activity.getIntent().getLongExtra("DepartureTime", 0));

		        // Rebuilt only after the route, date and departure fields above are set.
		        activity.updateOtherInfoField();
				break;
			}
			case(2): // Refresh FPL
			{
				FlightPlanEditActivity.populateFields(activity, FlightPlanEditActivity.getEditedFPL(activity));
				break;
			}
			case(3): // Refresh route
			{
				// Same steps as code 1 minus the aircraft, pilot and date work, so user-entered
				// fields are left as they are.
				activity.updateTotalEetAndEndurance();
				FlightPlanEditActivity.refreshRouteFields(activity);
				activity.updateOtherInfoField();
				break;
			}
		}
	}
}
