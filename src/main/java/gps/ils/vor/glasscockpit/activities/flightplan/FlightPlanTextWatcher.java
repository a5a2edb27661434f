package gps.ils.vor.glasscockpit.activities.flightplan;

import android.text.Editable;
import android.text.TextWatcher;

/**
 TextWatcher enabling the dinghies whenever the text changes.
 */
public final class FlightPlanTextWatcher implements TextWatcher
{
	// The edit activity hosting the board with dinghies
	final FlightPlanEditActivity editActivity;

	
	/**
	 Constructor, only keeps reference to 
	 the edit activity.
	 @param editActivity the edit activity
	 */
	public FlightPlanTextWatcher
	(
		FlightPlanEditActivity editActivity
	)
	{
		this.editActivity = editActivity;
	}
	

	@Override
	public final void 
	beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// Ignore
	}
	

	/**
 	 Called when text was changed.
 	 Calls FlightPlanEditActivity.enableDinghies(View 
 	 boardView).
 	 @param s the changed text
 	 @param start the change start position
 	 @param before the count of the changed characters
 	 @param count the number of characters added
	 */
	@Override
	public final void 
	onTextChanged(
		CharSequence s, 
		int start,
		int before, 
		int count 
	)
	{
		// Any edit re-enables the dinghies on the whole window's view tree, regardless of which
		// field changed.
		FlightPlanEditActivity.enableDinghies(
			editActivity.getWindow().getDecorView());
	}


	@Override
	public final void 
	afterTextChanged(Editable s)
	{
		// Ignore
	}
}
