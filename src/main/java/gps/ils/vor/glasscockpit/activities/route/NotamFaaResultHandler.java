/*
 * Handles the result of the FAA NOTAM query screen: when it returns RESULT_OK with action 1, it
 * opens the NOTAM list for the returned query from the route list.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaListActivity;

public final class NotamFaaResultHandler implements ActivityResultCallback {
    final RouteList routeList;

    public NotamFaaResultHandler(RouteList routeList) {
        this.routeList = routeList;
    }

    @Override
    public void onActivityResult(Object input) {
        ActivityResult result = (ActivityResult) input;
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            // Results without the action extra are ignored; a missing action value reads as -1,
            // which matches no branch.
            if (data.hasExtra("NotamFaaQueryActivity.actionKey")) {
                int action = data.getExtras().getInt("NotamFaaQueryActivity.actionKey", -1);
                if (action == 1) {
                    // A missing query reads as the empty string. The route list is passed as both
                    // the first and the second argument, with request code 10111 and a null last
                    // argument.
                    String query = data.getExtras().getString("NotamFaaQueryActivity.queryKey", "");
                    NotamFaaListActivity.launchList(routeList,
                            routeList, query, 10111, null);
                }
            }
        }
    }
}
