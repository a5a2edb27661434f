/*
 * Action callback for the waypoint editor; onAction has an empty body, so invoking it changes
 * nothing.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class RouteWptEditCancelListener implements ActionCallback2
{
	final RouteWptEdit routeWptEdit;

	public RouteWptEditCancelListener(RouteWptEdit routeWptEdit)
	{
		this.routeWptEdit = routeWptEdit;
	}

	@Override
	public final void onAction()
	{
	}
}
