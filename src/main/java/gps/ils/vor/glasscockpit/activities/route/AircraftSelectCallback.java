/*
 * Handles the result of a launched activity: when it comes back OK with an "AircraftID" extra,
 * that long id is passed to RouteList.applyBriefingAircraft for the stored list.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class AircraftSelectCallback implements ActivityResultCallback {
    final RouteList list;

    public AircraftSelectCallback(RouteList list) {
        this.list = list;
    }

    @Override
    public final void onActivityResult(Object result) {
        ActivityResult res = (ActivityResult) result;
        Intent intent = res.getData();
        // A cancelled result, missing data or an absent extra leaves the list untouched.
        if ((res.getResultCode() == Activity.RESULT_OK) && (intent != null) &&
                intent.hasExtra("AircraftID")) {
            RouteList.applyBriefingAircraft(list, intent.getExtras().getLong("AircraftID"));
        }
    }
}
