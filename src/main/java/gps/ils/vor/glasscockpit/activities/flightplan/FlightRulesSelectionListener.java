/*
 * Turns the index chosen in a dialog into a flight rule through FlightPlan.flightRuleAt, stores it
 * on the activity and shows its code on the flight rules button.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.widget.Button;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class FlightRulesSelectionListener implements RangeListener
{
	final FlightPlanEditActivity activity;
	
	public FlightRulesSelectionListener(FlightPlanEditActivity activity)
	{
		this.activity=activity;
	}
	@Override
	public final void onRangeChanged(int newValue1, int newValue2)
	{
		FlightPlanEditActivity.setFlightRules(activity,FlightPlan.flightRuleAt(newValue1));
		Button button=activity.findViewById(R.id.flightRulesButton);
		// The label is read back from the activity after storing, not from the index, so the
		// button shows what was kept.
		button.setText(FlightPlan.flightRuleCode(FlightPlanEditActivity.getFlightRules(activity)));
	}
}
