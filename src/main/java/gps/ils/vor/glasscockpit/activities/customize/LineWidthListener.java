/*
 * Receives a float value from a dialog and stores it as a map line width in the pager's
 * mapLineWidths array.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.FloatValueCallback;

public final class LineWidthListener implements FloatValueCallback {
	final CustomizeLinesFragment owner;
	final ScreenCustomizePager activity;
	final int widthType;

	public LineWidthListener(CustomizeLinesFragment owner, ScreenCustomizePager activity, int widthType) {
		this.owner = owner;
		this.activity = activity;
		this.widthType = widthType;
	}

	@Override public final void onValueChanged(float value) {
		// widthType is used directly as the index, so it must be a valid slot of mapLineWidths.
		activity.mapLineWidths[widthType] = value;
	}
}
