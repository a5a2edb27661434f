/*
 * Passes an activity result's intent to RouteEdit.applyEditedWpt when the launched activity
 * returned RESULT_OK with data.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Activity result callback of the route editor.
 */
public final class RouteEditResultListener implements ActivityResultCallback<ActivityResult>  {
    final RouteEdit routeEdit;

    public RouteEditResultListener(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        Intent intent = result.getData();
        // Cancelled results and results without data are ignored, so no waypoint change is
        // applied.
        if (result.getResultCode() == Activity.RESULT_OK && intent != null) {
            RouteEdit.applyEditedWpt(routeEdit, intent);
        }
    }
}
