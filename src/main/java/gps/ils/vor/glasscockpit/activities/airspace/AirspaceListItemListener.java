/*
 * Forwards a menu pick to AirspaceList.onMenuItemClicked, passing the picked item index from
 * rangeType and ignoring value.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Processes a click on a menu item.
 */
public final class AirspaceListItemListener implements RangeListener
{
	final AirspaceList list;

	public AirspaceListItemListener(AirspaceList list) { this.list = list; }

	@Override
	public void onRangeChanged(int rangeType, int value)
	{
		AirspaceList.onMenuItemClicked(list, rangeType);
	}
}
