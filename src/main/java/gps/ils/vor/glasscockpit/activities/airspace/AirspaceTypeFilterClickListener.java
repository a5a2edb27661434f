/*
 * Click handler that opens the type filter dialog by calling AirspaceList's static
 * showTypeFilterDialog with the list given at construction.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.view.View;

/**
 * Opens filter dialog when user clicks on a "Filter" icon.
 */
public final class AirspaceTypeFilterClickListener implements View.OnClickListener
{
	final AirspaceList list;
	public AirspaceTypeFilterClickListener(AirspaceList list) { this.list = list; }
	
	@Override
	public void onClick(View v)
	{
		AirspaceList.showTypeFilterDialog(list);
	}
}
