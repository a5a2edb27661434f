/*
 * Dialog callback that ignores the returned string: any result starts deleting the selected routes
 * of the RouteList given at construction.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
* Dialog result callback
*/
public final class RouteListNameListener implements ResultCallback
  {
  final RouteList routeList;

  public RouteListNameListener(RouteList routeList)
    { this.routeList = routeList; }

  /** Called with the dialog's result */
  @Override
  public final void onResult(String result)
    { RouteList.deleteSelectedRoutes(routeList); }
  }
