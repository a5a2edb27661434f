/*
 * Takes the file chosen in a file picker and hands its directory and name to the flight briefing
 * as a flight log template, adding the ".xls" extension.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class FlightBriefingFileResultHandler implements ActivityResultCallback {

    final FlightBriefing flightBriefing;

    public FlightBriefingFileResultHandler(FlightBriefing flightBriefing) {
        this.flightBriefing = flightBriefing;
    }

    @Override
    public void onActivityResult(Object input) {
        ActivityResult result = (ActivityResult) input;
        Intent data = result.getData();
        // Only a RESULT_OK result whose intent carries a file name is used; any other result
        // leaves the briefing unchanged.
        if (result.getResultCode() == Activity.RESULT_OK && data != null && data.hasExtra("FileName")) {
            // The returned name has no extension, so "plan" becomes "plan.xls"; the final false
            // argument is passed through as written.
            FlightBriefing.chooseFlightLogTemplate(flightBriefing, data.getExtras().getString("Directory"),
                    data.getExtras().getString("FileName") + ".xls", false);
        }
    }
}
