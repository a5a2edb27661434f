/*
 * Forwards a chosen menu entry to the list screen. Only the first position of the reported range
 * is used as the item index.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class NotamListItemSelectListener implements RangeListener
{
	final NotamList owner;
	public NotamListItemSelectListener(final NotamList owner) {
		this.owner=owner;
	}

	@Override
	public void onRangeChanged(int firstPos, int lastPos) {
		NotamList.onMenuItemSelected(owner, firstPos);
	}
}
