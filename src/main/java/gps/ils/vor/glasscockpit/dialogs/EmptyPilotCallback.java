/*
 * ActionCallback2 whose onAction does nothing, keeping only a reference to an OwnerPanel.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class EmptyPilotCallback implements ActionCallback2 {
	final OwnerPanel owner;

	public EmptyPilotCallback(OwnerPanel q) {
		owner = q;
	}

	@Override
	public final void onAction() { }
}
