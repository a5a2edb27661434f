/*
 * TextWatcher of the pressure correction dialog that recalculates after edits, gated by the same
 * flag as CorrectionSeekListener.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Recalculates on every text edit while recalculation is enabled. This lets programmatic updates
 * suppress the feedback.
 */
public final class CorrectionTextWatcher implements TextWatcher
{
	public CorrectionTextWatcher(PressureCorrectionDialog dlg)
	{
		outer_ = dlg;
	}

	final PressureCorrectionDialog outer_;

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	    // Unlike the seek path, which goes through applySeekProgress, text edits call recalculate
	    // directly with true.
	    if (PressureCorrectionDialog.isRecalculateEnabled(outer_))
	        outer_.recalculate(true);
	}

	public void afterTextChanged(Editable s)
	{
	}
}
