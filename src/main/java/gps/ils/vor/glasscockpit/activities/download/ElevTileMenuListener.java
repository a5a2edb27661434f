/*
 * RangeListener adapter that passes both values, unchanged and in order, to the static
 * ElevDownload.onTileMenuItemSelected for the stored download screen.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Forwards progress range changes to the elevation download screen.
 */
public final class ElevTileMenuListener implements RangeListener {

	final ElevDownload elevDownload;

	public ElevTileMenuListener(ElevDownload f) {
		elevDownload = f;
	}

	@Override
	public final void onRangeChanged(int progress, int maxProgress) {
		ElevDownload.onTileMenuItemSelected(elevDownload, progress, maxProgress);
	}

}
