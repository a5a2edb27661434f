/*
 * Seek bar listener for ColorPickerDialog. The seekBar and progress arguments are not passed on,
 * so one instance can serve several bars and applyRgbSeeks has to take the values from the dialog
 * itself.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.SeekBar;

/**
 * Reapplies the colour on each seek bar change.
 */
public final class RgbSeekListener
implements SeekBar.OnSeekBarChangeListener {
    final ColorPickerDialog owner;

    public RgbSeekListener(ColorPickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for user and code changes alike, since the fromUser flag is ignored.
        ColorPickerDialog.applyRgbSeeks(this.owner);
    }

    /**
     * Touch start and stop need no work; updates happen only in onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
