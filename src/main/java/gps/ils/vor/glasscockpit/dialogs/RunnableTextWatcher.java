/*
 * TextWatcher that runs a supplied Runnable on every text change in a colour picker field and
 * ignores the before and after hooks.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

public final class RunnableTextWatcher implements TextWatcher {

	final ColorPickerDialog dialog;
	final Runnable onChanged;

	public RunnableTextWatcher(ColorPickerDialog m_dialog, Runnable p_onChanged) {
		dialog = m_dialog;
		onChanged = p_onChanged;
	}

	@Override
	public final void afterTextChanged(Editable s) { }

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) { }

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// This fires on every edit, including programmatic setText calls, so the runnable must
		// cope with repeated and partial input.
		onChanged.run();
	}
}
