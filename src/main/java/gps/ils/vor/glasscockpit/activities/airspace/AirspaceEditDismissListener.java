/*
 * Callback for the airspace editor whose action does nothing when invoked; it only keeps a
 * reference to the editor activity.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Empty callback.
 */
public final class AirspaceEditDismissListener implements ActionCallback2
{
	final AirspaceEdit activity;
	public AirspaceEditDismissListener(AirspaceEdit activity) { this.activity = activity; }

	@Override
	public void onAction()
	{
	}
}
