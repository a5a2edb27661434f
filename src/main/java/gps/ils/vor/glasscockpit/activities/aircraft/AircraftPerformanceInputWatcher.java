/*
 * Watches a text field on the performance page and calls the fragment's updateGlideRatio on every
 * change, including each typed or deleted character. The before-change and after-change callbacks
 * do nothing.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.text.Editable;
import android.text.TextWatcher;

public final class AircraftPerformanceInputWatcher implements TextWatcher {
    final AircraftPerformanceFragment fragment;

    public AircraftPerformanceInputWatcher(AircraftPerformanceFragment aircraftPerformanceFragment) {
        this.fragment = aircraftPerformanceFragment;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
        this.fragment.updateGlideRatio();
    }
}
