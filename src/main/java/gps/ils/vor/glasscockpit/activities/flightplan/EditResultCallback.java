/*
 * Handles the result of the flight plan editor launched from the list. When the editor returns
 * RESULT_OK with data, the "itemID" extra is passed to the list activity, which loads that plan
 * and adds it.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

final public class EditResultCallback implements ActivityResultCallback<ActivityResult> {

    final FlightPlanListActivity activity;

    public EditResultCallback(FlightPlanListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        final Intent intent = result.getData();
        // A cancelled editor, or one that returns no Intent, leaves the list unchanged.
        if (result.getResultCode() == Activity.RESULT_OK && intent != null) {
            Bundle bundle = intent.getExtras();
            // A missing extra yields -1, and that value is still passed on to addFlightPlanById.
            long id = bundle.getLong("itemID", -1);
            FlightPlanListActivity.addFlightPlanById(activity, id);
        }
    }

}
