/*
 * Keeps the pressure dialog in step with its SeekBar. The recalculate flag checked here is the
 * same one CorrectionTextWatcher checks, so the dialog can switch off both feedback paths at once.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.SeekBar;

/**
 * Forwards progress changes, whether from the user or from code, to the pressure dialog, but only
 * while recalculation is enabled.
 */
public final class CorrectionSeekListener implements SeekBar.OnSeekBarChangeListener
{
	public CorrectionSeekListener(PressureCorrectionDialog dlg)
	{
		outer_ = dlg;
	}

	final PressureCorrectionDialog outer_;
	
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		// The flag is read on every call, so clearing it before setting progress from code stops
		// that change from being applied back.
		if (PressureCorrectionDialog.isRecalculateEnabled(outer_))
			PressureCorrectionDialog.applySeekProgress(outer_);
	}

	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
