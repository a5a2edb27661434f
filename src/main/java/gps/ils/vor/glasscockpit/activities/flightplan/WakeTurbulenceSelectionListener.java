/*
 * Turns the index chosen in a dialog into a wake turbulence category through
 * FlightPlan.wakeTurbulenceAt, stores it on the activity and shows its code on its button.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.widget.Button;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class WakeTurbulenceSelectionListener implements RangeListener
{
	final FlightPlanEditActivity activity;
	
	public WakeTurbulenceSelectionListener(FlightPlanEditActivity activity)
	{
		this.activity=activity;
	}
	@Override
	public final void onRangeChanged(int newValue1, int newValue2)
	{
		FlightPlanEditActivity.setWakeTurbulence(activity, FlightPlan.wakeTurbulenceAt(newValue1));
		Button button=activity.findViewById(R.id.wakeTurbulenceButton);
		// The label is read back from the activity after storing, not from the index, so the
		// button shows what was kept.
		button.setText(FlightPlan.wakeTurbulenceCode(FlightPlanEditActivity.getWakeTurbulence(activity)));
	}
}
