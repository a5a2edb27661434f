/*
 * Stores a picked range value as the pager's map button setting and asks MapZoomFragment to
 * relabel its button; purpose is ignored.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class MapButtonsListener implements RangeListener
{
	final MapZoomFragment owner;
	final ScreenCustomizePager activity;

	public MapButtonsListener(MapZoomFragment owner, ScreenCustomizePager activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override public final void onRangeChanged(int value, int purpose) {
		activity.mapButtons = value;
		owner.updateMapButtonsText(value);
	}
}
