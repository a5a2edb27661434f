/*
 * An ActionListener2 whose onAction has no effect, used where a callback is required but no
 * response is wanted.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 * Listener to do nothing.
 */
public final class AirspaceFilterNoopListener implements ActionListener2 {

    final AirspaceFilterAdapter owner;

    public AirspaceFilterNoopListener(AirspaceFilterAdapter owner) {
        this.owner = owner;
    }

    @Override
	public final void onAction() {
		// Do nothing
	}
}
