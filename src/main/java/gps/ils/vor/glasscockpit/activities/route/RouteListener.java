package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.data.route.SavedRoute;

/** Told when a route of the route list is tapped (longClick: held) at its position in the list. */
public interface RouteListener
{
    /**
     * route is the row's route; position is its index in the list.
     */
    void onRouteClick(SavedRoute route, int position, boolean longClick);
}
