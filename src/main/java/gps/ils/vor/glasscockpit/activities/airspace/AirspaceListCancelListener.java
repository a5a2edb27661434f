/*
 * Callback for the airspace list that does nothing when invoked; it only holds the list reference.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Empty callback.
 */
public final class AirspaceListCancelListener implements ActionCallback2
{
	final AirspaceList list;

	public AirspaceListCancelListener(AirspaceList list)
	{ this.list = list; }

	@Override
	public void onAction()
	{
	}
}
