/*
 * Long-click handler that plays a short haptic feedback first. If a type filter is active, it
 * replaces the filter with fresh visible settings and refreshes the icon and list.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.view.View;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 *  Clears selected filters in the filter dialog.
 */
public final class AirspaceTypeFilterLongClickListener implements View.OnLongClickListener
{
	final AirspaceList list;
	public AirspaceTypeFilterLongClickListener(AirspaceList list) { this.list = list; }
	
	@Override
	public boolean onLongClick(View v)
	{
		AppUtils.playLongTapFeedback(list, 100);
		
		// Does nothing when no filter is set, so no settings are saved and the list is not
		// refilled.
		if (!AirspaceList.getTypeFilter(list).hasNoFilters())
		{
			// Fresh settings, made visible, clear every filter.
			AirspaceSettings as = new AirspaceSettings ();
			as.setVisible(true);

			AirspaceList.setTypeFilter(list, as);

			list.updateFilterIcon();
			list.fillListBox(null);
		}
		// Returning true marks the long click as consumed, so Android does not also deliver an
		// ordinary click for the same touch.
		return true;
	}
}
