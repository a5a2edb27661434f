/*
 * Watches an airport code field in the flight plan editor. After each text change it clears the
 * second alternate in the other-info data and rebuilds the other-info field. The one exception is
 * when the whole text is ZZZZ, compared without regard to case.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.text.Editable;
import android.text.TextWatcher;

final public class AirportCodeWatcher implements TextWatcher {
    final FlightPlanEditActivity editActivity;

    public AirportCodeWatcher(FlightPlanEditActivity activity) {
        editActivity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged (CharSequence sequence, int start, int before, int count) {
        // Any airport other than the ZZZZ placeholder clears the second alternate.
        if (!sequence.toString().equalsIgnoreCase("ZZZZ")) {
            // The clear runs before updateOtherInfoField so the rebuilt field shows the cleared
            // value. Typing ZZZZ one key at a time passes through Z, ZZ and ZZZ, and each of those
            // still clears; only the complete four-letter text skips it.
            FlightPlanEditActivity.clearOtherInfoALTN2(editActivity);
            editActivity.updateOtherInfoField();
        }
    }
}
