/*
 * Text watcher for editor fields that rebuilds the other-info field on every change; the before
 * and after callbacks do nothing.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.text.Editable;
import android.text.TextWatcher;

final public class EditTextWatcher implements TextWatcher {
    final FlightPlanEditActivity editActivity;

    public EditTextWatcher(FlightPlanEditActivity activity) {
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
        // Runs once per change, so every keystroke rebuilds the whole other-info field.
        editActivity.updateOtherInfoField();
    }
}
