package gps.ils.vor.glasscockpit.views;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Item chosen in the wind forecast's route-mode menu (0 turns the layer off, 1 shows the route time).
 */
public final class RouteTimeListener implements RangeListener {
    private final WindForecastView view;
    private final long routeTime;

    public RouteTimeListener(WindForecastView view, long routeTime) {
        this.view = view;
        this.routeTime = routeTime;
    }

    @Override
    public void onRangeChanged(int low, int high) {
        // Only the low index is passed on; the route time stays the one the menu was built with.
        WindForecastView.onRouteTimeSelected(view, routeTime, low);
    }
}
