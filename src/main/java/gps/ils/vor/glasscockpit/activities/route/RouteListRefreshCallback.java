/*
 * Activity-result handler that reloads the route list's default aircraft whenever the launched
 * activity returns, whatever its result code.
 */
package gps.ils.vor.glasscockpit.activities.route;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class RouteListRefreshCallback implements ActivityResultCallback {

    final RouteList routeList;

    public RouteListRefreshCallback(RouteList routeList) {
        this.routeList = routeList;
    }

    @Override
    public final void onActivityResult(Object o) {
        ActivityResult result = (ActivityResult) o;
        RouteList.loadDefaultAircraft(routeList);
    }
}
