/*
 * On user drags of the wind arrow length seekbar, refreshes its percent label and stores the
 * percent in the pager's windGridSet.arrowLengthPct, both through the weather fragment's helpers.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;

import gps.ils.vor.glasscockpit.R;

public final class WindLengthSeekListener implements SeekBar.OnSeekBarChangeListener {

    final WeatherCustomizeFragment fragment;

    public WindLengthSeekListener(WeatherCustomizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes are ignored, so loading stored values does not write them back.
        if (fromUser) {
            fragment.updateSeekBarLabel(R.id.windArrowLengthSeekBar, R.id.windArrowLengthValue);
            ((ScreenCustomizePager) fragment.requireActivity()).windGridSet.arrowLengthPct = fragment.getSeekBarPercent(R.id.windArrowLengthSeekBar);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
