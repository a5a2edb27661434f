/*
 * On user drags of the wind arrow spacing seekbar, refreshes its percent label and stores the
 * percent in the pager's windGridSet.arrowSpacingPct, both through the weather fragment's helpers.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;

import gps.ils.vor.glasscockpit.R;

public final class WindSpacingSeekListener implements SeekBar.OnSeekBarChangeListener {

    final WeatherCustomizeFragment fragment;

    public WindSpacingSeekListener(WeatherCustomizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes are ignored, so loading stored values does not write them back.
        if (fromUser) {
            fragment.updateSeekBarLabel(R.id.windArrowSpacingSeekBar, R.id.windArrowSpacingValue);
            ((ScreenCustomizePager) fragment.requireActivity()).windGridSet.arrowSpacingPct = fragment.getSeekBarPercent(R.id.windArrowSpacingSeekBar);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
