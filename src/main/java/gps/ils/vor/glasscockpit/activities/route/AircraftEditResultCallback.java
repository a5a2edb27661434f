/*
 * Activity result callback for the route list that reloads its default aircraft through the static
 * RouteList.loadDefaultAircraft, using the list captured at construction.
 */
package gps.ils.vor.glasscockpit.activities.route;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Whatever the result code, reloads the default aircraft, since the called screen may have changed
 * it.
 */
public final class AircraftEditResultCallback implements ActivityResultCallback {
    final RouteList list;

    public AircraftEditResultCallback(RouteList list) {
        this.list = list;
    }

    @Override
    public final void onActivityResult(Object result) {
        // The cast throws if anything other than an ActivityResult arrives, and the reload is then
        // skipped.
        ActivityResult res = (ActivityResult) result;
        RouteList.loadDefaultAircraft(list);
    }
}
