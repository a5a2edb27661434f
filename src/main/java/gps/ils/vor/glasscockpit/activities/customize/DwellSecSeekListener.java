/*
 * Keeps the rainfall newest-image dwell time in the pager in step with a seek bar moved by the
 * user.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;

public final class DwellSecSeekListener implements SeekBar.OnSeekBarChangeListener {
    final WeatherCustomizeFragment fragment;

    public DwellSecSeekListener(WeatherCustomizeFragment weatherCustomizeFragment) {
        this.fragment = weatherCustomizeFragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // The label is refreshed first, and the stored value is then read back through
            // getRainfallLastImageTime rather than taken from the raw progress argument.
            this.fragment.updateLastImageTimeLabel();
            ((ScreenCustomizePager) this.fragment.requireActivity()).rainfallSet.newestDwellSec = this.fragment.getRainfallLastImageTime();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
