/*
 * Cancel callback for the airspace filter whose onAction deliberately does nothing; the owner
 * adapter is kept but never read.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 * Listener to do nothing.
 */
public final class AirspaceFilterCancelListener
		implements ActionListener2 {

	final AirspaceFilterAdapter owner;

	public AirspaceFilterCancelListener(AirspaceFilterAdapter o) {
		owner = o;
	}

	@Override
	public final void onAction() {
		// Ignore
	}
}
