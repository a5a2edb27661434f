/*
 * ActionListener2 callback for the airspace list that does nothing when invoked; it only holds the
 * list reference.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 * Empty callback.
 */
public final class AirspaceListDismissListener implements ActionListener2
{
	final AirspaceList list;
	public AirspaceListDismissListener(AirspaceList list) { this.list = list; }

	@Override
	public void onAction()
	{
	}
}
