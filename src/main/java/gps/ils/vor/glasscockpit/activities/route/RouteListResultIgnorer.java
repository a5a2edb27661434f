/*
 * Activity result callback held by the route list; its handler reads nothing from the result and
 * takes no action.
 */
package gps.ils.vor.glasscockpit.activities.route;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class RouteListResultIgnorer implements ActivityResultCallback {

    final RouteList routeList;

    public RouteListResultIgnorer(RouteList routeList) {
        this.routeList = routeList;
    }

    @Override
    public void onActivityResult(Object input) {
        // An input that is not an ActivityResult throws a ClassCastException here; nothing else
        // happens.
        ActivityResult aResult = (ActivityResult) input;
    }
}
