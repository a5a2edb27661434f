/*
 * Handles results from activities launched by the route list, reloading the default aircraft
 * first. On RESULT_OK it checks the returned extras in a fixed order, and the first match wins.
 * Airport, waypoint and map-display selections, as well as stop requests, are forwarded to this
 * list's caller, and the list finishes. Route navigation and map editing are delegated to the
 * list, and a renamed route is reinserted.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class RouteListResultCallback implements ActivityResultCallback {

    final RouteList routeList;

    public RouteListResultCallback(RouteList routeList) {
        this.routeList = routeList;
    }

    @Override
    public final void onActivityResult(Object input) {
        ActivityResult result = (ActivityResult) input;
        // This reload runs before the result code is checked, so it also happens when the result
        // is cancelled.
        RouteList.loadDefaultAircraft(routeList);
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            // Each matched branch returns, so only one extra is acted on even if several are
            // present.
            if (data.hasExtra("RouteAltnAirportSelectedNAV1")) {
                Intent returnData = new Intent();
                returnData.putExtra(
                    "RouteAltnAirportSelectedNAV1",
                    data.getExtras().getString("RouteAltnAirportSelectedNAV1"));
                routeList.setResult(Activity.RESULT_OK, returnData);
                routeList.finish();
                return;
            }

            if (data.hasExtra("RouteAltnAirportSelectedNAV2")) {
                Intent returnData = new Intent();
                returnData.putExtra(
                    "RouteAltnAirportSelectedNAV2",
                    data.getExtras().getString("RouteAltnAirportSelectedNAV2"));
                routeList.setResult(Activity.RESULT_OK, returnData);
                routeList.finish();
                return;
            }

            if (data.hasExtra("WPSelected")) {
                Intent returnData = new Intent();
                returnData.putExtra("WPSelected",
                    data.getExtras().getString("WPSelected"));
                routeList.setResult(Activity.RESULT_OK, returnData);
                routeList.finish();
                return;
            }

            // Forwards a stop request with the route path and name blanked and the flag set to the
            // string "true".
            if (data.hasExtra("StopRouteNavigation")) {
                Intent returnData = new Intent();
                returnData.putExtra("RoutePath", "");
                returnData.putExtra("RouteName", "");
                returnData.putExtra("StopRouteNavigation", "true");
                routeList.setResult(Activity.RESULT_OK, returnData);
                routeList.finish();
                return;
            }

            // Starts the named route from this list instead of finishing it; only RouteName is
            // read.
            if (data.hasExtra("RouteNavigation")) {
                routeList.startRoute(data.getExtras().getString(
                    "RouteName"));
                return;
            }

            // The wizard flag is passed as whether the extra is present, not as its value.
            if (data.hasExtra("RouteMapEdit")) {
                routeList.finishForMapEdit(
                    data.getExtras().getString("SelectedWP"),
                    data.hasExtra("RouteMapEditWizard"));
                return;
            }

            if (data.hasExtra("RouteShowWPTInMap")) {
                Intent returnData = new Intent();
                returnData.putExtra("RouteShowWPTInMap",
                    data.getExtras().getString("RouteShowWPTInMap"));
                routeList.setResult(Activity.RESULT_OK, returnData);
                routeList.finish();
                return;
            }

            // Reached only when no earlier extra matched; both the new and the original names are
            // needed to reinsert the route.
            if (data.hasExtra("RouteName") &&
                data.hasExtra("OriginalRouteName")) {
                RouteList.reinsertRoute(
                    routeList,
                        data.getExtras().getString("RouteName"),
                        data.getExtras().getString("OriginalRouteName"));
            }
        }
    }
}
