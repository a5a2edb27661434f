/*
 * Turns the NOTAM query creator's result into a NotamList launch from RouteEdit, started for a
 * result under RouteEdit.NOTAM_LIST_ACTIVITY so the list screen's outcome comes back to RouteEdit.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import gps.ils.vor.glasscockpit.activities.notam_Icao.NotamList;
import gps.ils.vor.glasscockpit.activities.notam_Icao.NotamQueryCreator;

/**
 * Opens the NOTAM list for the query returned by the NOTAM query creator.
 */
public final class RouteEditNotamListResult implements ActivityResultCallback {
    final RouteEdit routeEdit;

    public RouteEditNotamListResult(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    @Override
    public final void onActivityResult(Object o) {
        ActivityResult result = (ActivityResult) o;
        Intent data = result.getData();
        int resultCode = result.getResultCode();
        // All four checks must pass: result OK, non-null data, the action extra present and equal
        // to ACTION_DISPLAY_NOTAMS; the default of -1 makes a missing value fail the last test.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NotamQueryCreator.actionKey")
                && data.getExtras().getInt("NotamQueryCreator.actionKey", -1) == NotamQueryCreator.ACTION_DISPLAY_NOTAMS) {
            // A missing query extra becomes an empty string, which is still forwarded to
            // NotamList.
            String query = data.getExtras().getString("NotamQueryCreator.queryKey", "");
            Intent intent = new Intent(routeEdit, NotamList.class);
            intent.putExtra("NotamQueryCreator.queryKey", query);
            routeEdit.startActivityForResult(intent, RouteEdit.NOTAM_LIST_ACTIVITY);
        }
    }
}
