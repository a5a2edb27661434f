/*
 * Opens a colour picker preset to the pager's current route outline colour, titled with the route
 * colour label. The chosen colour is delivered to RouteOutlineColorCallback.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;

public final class RouteColorRunnable implements Runnable {
	final CustomizeLinesFragment owner;

	public RouteColorRunnable(CustomizeLinesFragment owner) {
		this.owner = owner;
	}

	@Override public final void run() {
		ScreenCustomizePager activity = (ScreenCustomizePager)owner.requireActivity();
		ColorRgba c = activity.routeOutlineColor;
		String s = owner.getColorLabel(R.string.screen_RouteColor, false);
		// The r, g, b and a parts are passed separately, so the dialog starts from the stored
		// colour including its alpha.
		ColorPickerDialog dlg = new ColorPickerDialog(activity, c.r, c.g, c.b, c.a,
				s, new RouteOutlineColorCallback(owner, activity), activity.hideUi);
		if (!activity.isFinishing())
			dlg.show();
	}
}
