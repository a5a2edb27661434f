/*
 * Each call to onAction opens the route list dialog on the stored FIFActivity through the static
 * FIFActivity.showRouteListDialog.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 *	Listener požiadavky na zobrazenie dialógu route list.
 */
public final class RouteListAction implements ActionListener2
{
	final FIFActivity owner;

	public RouteListAction(FIFActivity activity)
	{
		owner = activity;
	}

	@Override
	public final void onAction()
	{
		FIFActivity.showRouteListDialog(owner);
	}
}
