/*
 * Action callback for the waypoint edit dialog; its onAction body is empty, so invoking it has no
 * effect.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class RouteWptEditDialogCancelListener implements ActionCallback2
{
	final RouteWptEdit routeWptEdit;

	public RouteWptEditDialogCancelListener(RouteWptEdit routeWptEdit)
	{
		this.routeWptEdit = routeWptEdit;
	}

	@Override
	public final void onAction()
	{
	}
}
