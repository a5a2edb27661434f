/*
 * Passes the directory, the file name and an internal flag from a chooser's OK result to
 * RouteList.importFile.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/** Receives the file chosen for the route list import */
public final class RouteListFileResultListener implements ActivityResultCallback<ActivityResult> {
    final RouteList routeList;

    public RouteListFileResultListener(RouteList routeList) {
        this.routeList = routeList;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // Cancelled results are ignored.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            // An OK result without a FileName extra imports nothing. The internal flag depends on
            // whether an "Internal" extra is present, not on its value.
            if (intent.hasExtra("FileName")) {
                // User selected file to import
                routeList.importFile(intent.getExtras().getString("Directory"),
                        intent.getExtras().getString("FileName"),
                        intent.hasExtra("Internal"));
            }
        }
    }
}
