/*
 * TextWatcher for SunriseSunsetDialog; onTextChanged fires after the new text is in place, so
 * updateSunTimes sees the edited value.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Recomputes sun times on every keystroke in the watched field.
 */
public final class SunTimesTextWatcher implements TextWatcher {

	final SunriseSunsetDialog dialog;

	public SunTimesTextWatcher(SunriseSunsetDialog m_dialog) {
		dialog = m_dialog;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		dialog.updateSunTimes();
	}

	/**
	 * The before and after hooks stay empty, so each edit triggers exactly one update.
	 */
	@Override
	public final void afterTextChanged(Editable s) { }

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }
}
