/*
 * An ActionListener2 whose onAction does nothing. It only keeps the RouteEdit it was given.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class RouteEditEmptyCallback implements ActionListener2
{
    final RouteEdit routeEdit;

    public RouteEditEmptyCallback(RouteEdit routeEdit)
    {
        this.routeEdit = routeEdit;
    }

    @Override
    public void onAction()
    {
    }
}
