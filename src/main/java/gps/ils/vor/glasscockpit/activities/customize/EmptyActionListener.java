/*
 * Supplies an ActionCallback2 whose onAction does nothing, for MapZoomFragment dialogs that need a
 * callback object but no action.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class EmptyActionListener implements ActionCallback2 {
	final MapZoomFragment owner;

	public EmptyActionListener(MapZoomFragment owner) {
		this.owner = owner;
	}

	@Override public final void onAction() { }
}
