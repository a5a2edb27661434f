/*
 * Clears the destination-related other-information entries on each text change, then has the
 * activity rebuild its other-information field.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.text.Editable;
import android.text.TextWatcher;

public final class DestinationTextWatcher implements TextWatcher
{
	final FlightPlanEditActivity activity;
	
	public DestinationTextWatcher(FlightPlanEditActivity a)
	{
		activity=a;
	}
	@Override
	public final void afterTextChanged(Editable s)
	{
		// No function
	}
	@Override
	public final void beforeTextChanged(CharSequence sequence, int start,
			int count, int after)
	{
		// No function
	}
	@Override
	public final void onTextChanged(CharSequence sequence, int start, int before,
			int count)
	{
        // ZZZZ is matched without regard to case, so zzzz also returns early and leaves the
        // entries and the field untouched.
        if (sequence.toString().equalsIgnoreCase("ZZZZ")) return;
        FlightPlanEditActivity.clearOtherInfoDEST(activity);
        activity.updateOtherInfoField();
	}
}
