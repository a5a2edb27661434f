package gps.ils.vor.glasscockpit.activities.airspace;

import android.view.View;

/**
 * Opens filter dialog when user clicks on a "Filter" icon.
 */
public final class AirspaceListAddClickListener implements View.OnClickListener
{
	/**
	 * Named "Add", but a click opens the type filter dialog.
	 */
	final AirspaceList list;
	public AirspaceListAddClickListener(AirspaceList list) { this.list = list; }
	
	@Override
	public void onClick(View v)
	{
		AirspaceList.showTypeFilterDialog(list);
	}
}
