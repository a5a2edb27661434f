/*
 * Seek bar listener for LineWidthDialog; only progress changes matter, and the new value is not
 * passed on, so refreshWidthText obtains the width itself.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.SeekBar;

// Width has changed
public final class WidthSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final LineWidthDialog dialog;
	public WidthSeekListener(LineWidthDialog aDialog) {dialog = aDialog;}
	/**
	 * Any change, from the user or from code, refreshes the width text.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { LineWidthDialog.refreshWidthText(dialog);}
	/**
	 * Touch start and end need no work.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) { }
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
