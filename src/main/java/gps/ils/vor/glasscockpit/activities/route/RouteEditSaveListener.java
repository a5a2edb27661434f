/*
 * Title bar handler for the route editor: the right button opens the options menu with a false
 * flag, and the back button goes through the editor's back-press handling.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class RouteEditSaveListener implements TitleBarActions {

    final RouteEdit routeEdit;

    public RouteEditSaveListener(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    @Override
    public void onRightClick() {
        routeEdit.showOptionsMenu(false);
    }

    @Override
    public void onBackClick() {
        RouteEdit.handleBackPressed(routeEdit);
    }
}
