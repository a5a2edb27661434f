/*
 * Forwards every search query to RouteList.searchItem and ignores the boolean flag. Clearing the
 * search does nothing.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.views.SearchListener;

public final class RouteListInputCallback implements SearchListener
{
    final RouteList routeList;
    public RouteListInputCallback(RouteList routeList)
    {
        this.routeList = routeList;
    }
    @Override
    public void onSearchCleared()
    {
    }

    @Override
    public void onSearch(String query, boolean flag)
    {
      routeList.searchItem(query);
    }

}
