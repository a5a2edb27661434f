/*
 * Route list row clicks: a long click opens the item context menu. A short click returns the route
 * name in select-only mode and otherwise starts navigation with the route.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.data.route.SavedRoute;

public final class RouteListItemListener implements RouteListener
{
	final RouteList routeList;

	public RouteListItemListener(RouteList routeList)
	{
		this.routeList = routeList;
	}

	@Override
	public final void onRouteClick(SavedRoute route, int position, boolean longClick)
	{
		if(longClick)
			routeList.showItemContextMenu(position);
		else
		{
			if(RouteList.isSelectOnly(routeList))
				RouteList.selectRouteAndFinish(routeList, route.name);
			else RouteList.startNavigation(routeList, route);
		}
	}
}
