/*
 * ActionCallback2 whose onAction is empty, for dialogs whose action should leave the route list as
 * it is.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
* Dialog action listener that does nothing
*/
public final class RouteListDismissListener implements ActionCallback2
  {
  final RouteList routeList;

  public RouteListDismissListener(RouteList routeList)
    { this.routeList = routeList; }

  @Override
  public final void onAction()
    {
    }
  }
