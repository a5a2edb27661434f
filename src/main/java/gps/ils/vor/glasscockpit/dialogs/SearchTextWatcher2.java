package gps.ils.vor.glasscockpit.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-runs the filter on every keystroke; the other two callbacks are intentionally empty.
 */
public final class SearchTextWatcher2 implements TextWatcher {
    final SearchFilterController outer;

	public SearchTextWatcher2(SearchFilterController controller) {
        this.outer = controller;
    }

	@Override
	public final void afterTextChanged(Editable editable) {
    }

	@Override
	public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

	@Override
	public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        this.outer.updateCountedCoordinates();
    }
}
