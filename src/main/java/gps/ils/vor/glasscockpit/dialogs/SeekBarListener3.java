package gps.ils.vor.glasscockpit.dialogs;

import android.widget.SeekBar;

// Width has changed
public final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener
{
	final LineWidthDialog dialog;
	public SeekBarListener3(LineWidthDialog aDialog) {dialog = aDialog;}
	/**
	 * Any change, from the user or from code, refreshes the width text.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { LineWidthDialog.refreshWidthText(dialog);}
	public void onStartTrackingTouch(SeekBar seekBar) { }
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
