/*
 * Watches a text field in the holding pattern editor. On every change it asks the editor to
 * re-evaluate whether the leg length input is enabled. Only onTextChanged acts; the before and
 * after hooks are left empty.
 */
package gps.ils.vor.glasscockpit.activities;

import android.text.Editable;
import android.text.TextWatcher;

// -------------------------------------------------------------------------------------------------
public final class HoldingPatternTextWatcher implements TextWatcher
	{
	final HoldingPatternEdit edit;

	// ---------------------------------------------------------------------------------------------
	public HoldingPatternTextWatcher(HoldingPatternEdit edit)
		{
		this.edit = edit;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void beforeTextChanged (CharSequence s, int start, int count, int after)
		{
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void onTextChanged (CharSequence s, int start, int before, int count)
		{
		// Runs on each change to the text, so the enabled state follows the current content right
		// away, including when the field is cleared.
		edit.updateLegLengthEnabled();
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void afterTextChanged (Editable s)
		{
		}
	}
