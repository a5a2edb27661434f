/*
 * Turns a system back press on the alternate airport screen into a cancelled result, with code 0
 * and no data, which the activity sets before finishing.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

public final class AlternateAirportBackCallback extends OnBackPressedCallback {

    final AlternateAirportActivity airportActivity;

    public AlternateAirportBackCallback(AlternateAirportActivity airportActivity) {
        // Starts enabled, so back presses reach handleOnBackPressed without a separate setEnabled
        // call.
        super(true);
        this.airportActivity = airportActivity;
    }

    @Override
    public final void handleOnBackPressed() {
        airportActivity.setResultAndFinish(Activity.RESULT_CANCELED, 0, null);
    }
}
