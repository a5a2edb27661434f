/*
 * Bridges a range-selection dialog to the route editor: both indices of the picked range are
 * forwarded unchanged to the static RouteEdit.onWptMenuItemSelected together with the captured
 * editor.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
* Selection dialog callback
*/
public final class RouteEditWptMenuListener implements RangeListener
  {
  /**
   * The start index reaches the options handler as the menu item id, the end index as the
   * waypoint position.
   */
  final RouteEdit routeEdit;

  public RouteEditWptMenuListener(RouteEdit routeEdit)
    { this.routeEdit = routeEdit; }

  /** Called when something is selected */
  @Override
  public final void onRangeChanged(int start, int end)
    { RouteEdit.onWptMenuItemSelected(routeEdit, start, end); }
  }
