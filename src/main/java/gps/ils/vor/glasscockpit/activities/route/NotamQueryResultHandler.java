/*
 * Handles the result of the NOTAM query creator. When it returns RESULT_OK with the display
 * action, it starts the NOTAM list activity for the returned query and expects a result under the
 * route list's NOTAM list request code. The held activity serves both as the intent's context and
 * as the activity that starts it.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import gps.ils.vor.glasscockpit.activities.notam_Icao.NotamList;
import gps.ils.vor.glasscockpit.activities.notam_Icao.NotamQueryCreator;

public final class NotamQueryResultHandler implements ActivityResultCallback {
    final Activity routeList;

    public NotamQueryResultHandler(Activity routeList) {
        this.routeList = routeList;
    }

    @Override
    public void onActivityResult(Object input) {
        ActivityResult result = (ActivityResult) input;
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            // Results without the action extra are skipped; a missing action defaults to -1 and a
            // missing query to the empty string.
            if (data.hasExtra("NotamQueryCreator.actionKey")) {
                int action = data.getExtras().getInt("NotamQueryCreator.actionKey", -1);
                if (action == NotamQueryCreator.ACTION_DISPLAY_NOTAMS) {
                    // The query is forwarded under the same extra key it arrived with.
                    routeList.startActivityForResult(new Intent(routeList, NotamList.class)
                            .putExtra("NotamQueryCreator.queryKey",
                                    data.getExtras().getString("NotamQueryCreator.queryKey", ""))
                    , RouteList.NOTAM_LIST_ACTIVITY);
                }
            }
        }
    }
}
