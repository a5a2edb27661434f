/*
 * Title bar handler for RouteList. Back cancels and finishes the list, and the right button opens
 * the main menu with false.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class RouteListActionCallback implements TitleBarActions
{
    final RouteList routeList;
    public RouteListActionCallback(RouteList routeList)
    {
        this.routeList = routeList;
    }

    @Override
    public void onBackClick()
    {
        RouteList.cancelAndFinish(routeList);
    }

    @Override
    public void onRightClick()
    {
        routeList.showMainMenu(false);
    }
}
