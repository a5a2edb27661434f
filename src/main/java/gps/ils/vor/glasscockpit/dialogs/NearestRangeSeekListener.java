/*
 * Drives the nearest-array constant from a SeekBar in NearestObjectsDialog. Progress becomes a
 * float that is shown and then saved through MapTapHighlight.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.SeekBar;

import gps.ils.vor.glasscockpit.tools.MapTapHighlight;

/**
 * Seek bar for the nearest-array constant; each move shows and saves the value right away.
 */
public final class NearestRangeSeekListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // progress is in hundredths, starting at 0.2
        float constValue = progress / 100.0F + 0.2F;
        outer.showRangeValue(constValue);
        // Saving happens on every change, including changes made from code, so the stored value
        // matches the bar's latest position.
        MapTapHighlight.saveNearestArrayConst(constValue, outer.getContext());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touching the bar counts as use of the dialog.
        outer.updateLastUsedTime();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    final NearestObjectsDialog outer;

    public NearestRangeSeekListener(NearestObjectsDialog o) {
        outer = o;
    }
}
