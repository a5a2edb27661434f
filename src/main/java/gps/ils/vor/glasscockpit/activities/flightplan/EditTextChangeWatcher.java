/*
 * Text watcher that asks the edit activity to recalculate the route on every change; the before
 * and after hooks are empty.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.text.Editable;
import android.text.TextWatcher;

public final class EditTextChangeWatcher implements TextWatcher
{
	final FlightPlanEditActivity activity;
	
	public EditTextChangeWatcher(FlightPlanEditActivity a)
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
        // Android also fires this for programmatic setText calls, so each change, not each
        // finished entry, triggers a recalculation.
        activity.recalculateRoute();
	}
}
