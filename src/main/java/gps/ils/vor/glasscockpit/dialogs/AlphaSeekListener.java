/*
 * Connects a SeekBar to the color picker dialog. Each progress change calls a static helper on the
 * dialog, and the progress value itself is never passed on.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.SeekBar;

/**
 * Forwards SeekBar progress changes to the color picker dialog.
 */
public final class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ColorPickerDialog dialog;

    public AlphaSeekListener(ColorPickerDialog dialog) { this.dialog = dialog; }

    /**
     * Every change, from the user or from code, re-applies the alpha value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ColorPickerDialog.applyAlphaSeek(dialog);
    }

    /**
     * Touch start and stop need no handling, because every progress change is already forwarded
     * above.
     */
    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
    @Override public void onStopTrackingTouch(SeekBar seekBar)  {}
}
