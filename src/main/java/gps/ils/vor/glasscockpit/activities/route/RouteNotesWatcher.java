/*
 * Marks the route being edited as changed when its notes field is edited: only afterTextChanged
 * does work, comparing the new text with the notes held by RouteEdit.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.text.Editable;
import android.text.TextWatcher;

public final class RouteNotesWatcher implements TextWatcher
{
	final RouteEdit routeEdit;

	public RouteNotesWatcher(RouteEdit routeEdit)
	{
		this.routeEdit = routeEdit;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	/**
	 * The flag is only ever set to true here; reverting the text does not clear it.
	 */
	@Override
	public final void afterTextChanged(Editable s)
	{
		// Notes that differ only in letter case do not mark the route as edited.
		if(!RouteEdit.getRouteNotes(routeEdit).equalsIgnoreCase(s.toString()))
			RouteEdit.setWasEdited(routeEdit, true);
	}
}
