/*
 * TextWatcher that makes DensityAltitudeDialog recalculate whenever the watched text changes. Only
 * onTextChanged acts, and the other two callbacks are empty.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

public final class DensityInputWatcher implements TextWatcher {
    final DensityAltitudeDialog dialog;

    public DensityInputWatcher(DensityAltitudeDialog dlg) {
        this.dialog = dlg;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Recalculates on every edit, including partial input.
        this.dialog.recalculate();
    }
}
