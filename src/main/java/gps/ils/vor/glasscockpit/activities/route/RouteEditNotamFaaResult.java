/*
 * Handles the FAA NOTAM query screen's result for RouteEdit: only a RESULT_OK result whose action
 * extra equals 1 leads on, and then the query string goes to NotamFaaListActivity.launchList with
 * RouteEdit passed as both of its first two arguments.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaListActivity;

/**
 * Opens the FAA NOTAM list for the query returned by the FAA NOTAM query screen.
 */
public final class RouteEditNotamFaaResult implements ActivityResultCallback {
    final RouteEdit routeEdit;

    public RouteEditNotamFaaResult(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    @Override
    public final void onActivityResult(Object o) {
        ActivityResult result = (ActivityResult) o;
        if (result.getResultCode() == Activity.RESULT_OK) {
            final Intent data = result.getData();
            // A missing action extra fails the first test; a present value other than 1 does
            // nothing.
            if (data.hasExtra("NotamFaaQueryActivity.actionKey") &&
                    data.getExtras().getInt("NotamFaaQueryActivity.actionKey", -1) == 1) {
                // Start List
                String query = data.getExtras().getString("NotamFaaQueryActivity.queryKey", "");
                // A missing query extra gives an empty string; request code 10114 and the null
                // last argument go to launchList unchanged.
                RouteEdit re = routeEdit;
                NotamFaaListActivity.launchList(
                        re, re, query,
                        10114, null
                );

            }
        }
    }
}
