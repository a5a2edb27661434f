/*
 * Stores the number picked in a dialog on the edit activity, then shows the stored value on the
 * number button.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class NumberSelectionListener implements RangeListener
{
	final FlightPlanEditActivity activity;
	
	public NumberSelectionListener(FlightPlanEditActivity activity)
	{
		this.activity=activity;
	}
	@Override
	public final void onRangeChanged(int newValue1, int newValue2)
	{
		FlightPlanEditActivity.setNumber(activity, newValue1);
		int number=FlightPlanEditActivity.getNumber(activity);
		// A stored value of zero or less shows a single space, so 0 gives " " while 3 gives "3".
		String text=(number>0)?String.valueOf(number):" ";
		Button button=activity.findViewById(R.id.numberButton);
		button.setText(text);
	}
}
