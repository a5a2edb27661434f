/*
 * Maps the two title bar buttons to results of the alternate airport activity: back cancels with
 * code 0, and the right button returns RESULT_OK with code 3; neither passes data.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

/** Callback that sets the result of the alternate airport activity and finishes it */
public final class AlternateAirportSelectionListener implements TitleBarActions {
    final AlternateAirportActivity airportActivity;

    public AlternateAirportSelectionListener(AlternateAirportActivity airportActivity) {
        this.airportActivity = airportActivity;
    }

    @Override
    public final void onBackClick() {
        airportActivity.setResultAndFinish(Activity.RESULT_CANCELED, 0, null);
    }

    @Override
    public final void onRightClick() {
        // Uses the same activity method as the back button, so only the result code and the 3
        // differ between the two paths.
        airportActivity.setResultAndFinish(Activity.RESULT_OK, 3, null);
    }
}
