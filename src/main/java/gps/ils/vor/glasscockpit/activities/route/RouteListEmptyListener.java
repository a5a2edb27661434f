/*
 * ActionListener2 whose onAction is empty, giving a dialog an action that changes nothing in the
 * route list.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
* Dialog action listener that does nothing
*/
public final class RouteListEmptyListener implements ActionListener2
  {
  final RouteList routeList;

  public RouteListEmptyListener(RouteList routeList)
    { this.routeList = routeList; }

  @Override
  public final void onAction()
    {
    }
  }
