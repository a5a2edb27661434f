/*
 * Turns the index chosen in a dialog into a type of flight through FlightPlan.typeOfFlightAt,
 * stores it on the activity and shows its code on the type-of-flight button.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.widget.Button;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class TypeOfFlightSelectionListener implements RangeListener
{
	final FlightPlanEditActivity activity;
	
	public TypeOfFlightSelectionListener(FlightPlanEditActivity activity)
	{
		this.activity=activity;
	}
	@Override
	public final void onRangeChanged(int newValue1, int newValue2)
	{
		FlightPlanEditActivity.setTypeOfFlight(activity,FlightPlan.typeOfFlightAt(newValue1));
		Button button=activity.findViewById(R.id.typeOfFlightButton);
		// The label is read back from the activity after storing, not from the index, so the
		// button shows what was kept.
		button.setText(FlightPlan.typeOfFlightCode(FlightPlanEditActivity.getTypeOfFlight(activity)));
	}
}
