/*
 * Keeps a route list and one saved route, and on confirmation passes both to
 * RouteList.showWindDialog; onAction does nothing else.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.data.route.SavedRoute;
import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class RouteDeleteConfirmListener implements ActionListener2
{
    final RouteList routeList;
    final SavedRoute rli;

    public RouteDeleteConfirmListener(RouteList rList, SavedRoute ri)
    {
        routeList = rList;
        rli = ri;
    }

    @Override
    public void onAction()
    {
        RouteList.showWindDialog(routeList, rli);
    }
}
