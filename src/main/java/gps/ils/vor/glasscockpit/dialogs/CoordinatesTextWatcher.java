/*
 * TextWatcher that ties an editable field to SearchFilterController, so the controller recounts
 * its coordinates after each change.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-runs the filter on every keystroke; the other two callbacks are intentionally empty.
 */
public final class CoordinatesTextWatcher implements TextWatcher {
    final SearchFilterController outer;

	public CoordinatesTextWatcher(SearchFilterController controller) {
        this.outer = controller;
    }

	@Override
	public final void afterTextChanged(Editable editable) {
    }

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // onTextChanged fires once the new text is in place, so the controller counts from the
        // field's current content.
        this.outer.updateCountedCoordinates();
    }
}
