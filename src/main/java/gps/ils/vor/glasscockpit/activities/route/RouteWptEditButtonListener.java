/*
 * Title bar handler for the waypoint editor: the right button acts as save and the back button as
 * cancel, each called with a null view.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class RouteWptEditButtonListener implements TitleBarActions {
    final RouteWptEdit routeWptEdit;

    public RouteWptEditButtonListener(RouteWptEdit routeWptEdit) {

        this.routeWptEdit = routeWptEdit;
    }

    @Override
    public void onRightClick() {
        this.routeWptEdit.onSavePressed(null);
    }

    @Override
    public void onBackClick() {
        this.routeWptEdit.onCancelPressed(null);
    }
}
