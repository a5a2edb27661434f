/*
 * Routes a choice from the route list's selection dialog into
 * RouteList.onSelectionMenuItemSelected, passing the list captured at construction and the start
 * of the reported range.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
* Selection dialog callback
*/
public final class RouteListMainMenuListener implements RangeListener
  {
  /**
   * Only the start index of the picked range reaches the route list; the end index is ignored.
   */
  final RouteList routeList;

  public RouteListMainMenuListener(RouteList routeList)
    { this.routeList = routeList; }

  /** Called when an item is selected */
  @Override
  public final void onRangeChanged(int start, int end)
    { RouteList.onSelectionMenuItemSelected(routeList, start); }
  }
