/*
 * Forwards the start and end chosen in a range dialog to RouteList.onRouteMenuItemSelected, for
 * the route list given at construction.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
* Selection dialog callback
*/
public final class RouteListMoveListener implements RangeListener
  {
  final RouteList routeList;

  public RouteListMoveListener(RouteList routeList)
    { this.routeList = routeList; }

  /** Called when an item is selected */
  @Override
  public final void onRangeChanged(int start, int end)
    { RouteList.onRouteMenuItemSelected(routeList, start, end); }
  }
