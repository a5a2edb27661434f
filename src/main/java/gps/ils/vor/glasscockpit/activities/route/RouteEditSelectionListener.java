/*
 * Forwards each selected index to RouteEdit.onOptionsMenuItemSelected on the stored activity and
 * drops oldIndex, so the option handling stays in RouteEdit.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Passes the chosen list entry on to RouteEdit.
 */
public final class RouteEditSelectionListener implements RangeListener {
    private final RouteEdit routeEdit;

    public RouteEditSelectionListener(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    @Override
    public final void onRangeChanged(int which, int oldIndex) {
        RouteEdit.onOptionsMenuItemSelected(routeEdit, which);
    }
}
