/*
 * ActionCallback2 for RouteWptEdit whose onAction does nothing. The stored RouteWptEdit is never
 * read.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class WptDialogCloseListener implements ActionCallback2
{
    final RouteWptEdit routeWptEdit;
    public WptDialogCloseListener(RouteWptEdit routeWptEdit)
    {
        this.routeWptEdit = routeWptEdit;
    }

    @Override
    public void onAction()
    {
    }

}
