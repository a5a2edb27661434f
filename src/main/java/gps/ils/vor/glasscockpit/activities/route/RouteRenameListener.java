package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;
import gps.ils.vor.glasscockpit.data.route.SavedRoute;

/**
 * Callback that ignores the returned text and uses the saved route's name
 */
public final class RouteRenameListener implements ResultCallback {
    final RouteList list;
    final SavedRoute savedRoute;

    public RouteRenameListener(RouteList list, SavedRoute savedRoute) {
        super();
        this.list = list;
        this.savedRoute = savedRoute;
    }

    /**
     * The passed text is ignored; navigation starts with the name already stored in savedRoute.
     */
    @Override
    public final void onResult(String value) {
        list.startRouteNavigation(savedRoute.name);
    }
}
