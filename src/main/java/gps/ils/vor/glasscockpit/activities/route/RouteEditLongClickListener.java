/*
 * A long press plays feedback, hides the keyboard, switches to the default aircraft and marks the
 * route edited.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

// Reset aircraft to the default by long-press
public final class RouteEditLongClickListener implements View.OnLongClickListener
{
    final RouteEdit routeEdit;

    public RouteEditLongClickListener(RouteEdit routeEdit)
    {
        this.routeEdit = routeEdit;
    }
    @Override
    public boolean onLongClick(View view)
    {
        AppUtils.playLongTapFeedback(routeEdit, 100);
        routeEdit.hideKeyboard();
        routeEdit.useDefaultAircraft();
        RouteEdit.setWasEdited(routeEdit, true);
        // Returning true consumes the long click, so no ordinary click follows.
        return true;
    }
}
