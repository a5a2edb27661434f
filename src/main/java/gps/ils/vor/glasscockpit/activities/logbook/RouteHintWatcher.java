/*
 * On each text change, copies the origin field's current text into the destination field's hint.
 * When the origin is empty, it shows the generic ICAO hint instead.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.ListUtils;

// Shows the origin code as the hint of the destination field
public final class RouteHintWatcher implements TextWatcher
{
	// Source object
	final LogbookEdit logbookEdit;

	public RouteHintWatcher(LogbookEdit editor)
	{
		logbookEdit = editor;
	}

	/**
	 * Only onTextChanged does any work; this callback and afterTextChanged are empty.
	 */
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}


	@Override
	public final void afterTextChanged(Editable s)
	{
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Both fields are looked up again on each change instead of being stored.
		EditText orig = logbookEdit.findViewById(R.id.editFrom);
		EditText dest = logbookEdit.findViewById(R.id.editTo);
		String sorig = ListUtils.getText(orig);
    	if (sorig.length() == 0)
    		dest.setHint(logbookEdit.getString(R.string.editNavItemProperties_ICAO));
    	else
    		dest.setHint(sorig);
	}
}
