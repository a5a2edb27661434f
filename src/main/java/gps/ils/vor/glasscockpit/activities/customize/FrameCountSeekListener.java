/*
 * Keeps the rainfall animation frame count in the pager in step with a seek bar moved by the user.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;

public final class FrameCountSeekListener implements SeekBar.OnSeekBarChangeListener {
    final WeatherCustomizeFragment fragment;

    public FrameCountSeekListener(WeatherCustomizeFragment weatherCustomizeFragment) {
        this.fragment = weatherCustomizeFragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // The label is updated before the stored count, which is read back through
            // getRainfallFrameCount instead of using progress.
            this.fragment.updateFrameCountLabel();
            ((ScreenCustomizePager) this.fragment.requireActivity()).rainfallSet.frameCount = this.fragment.getRainfallFrameCount();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
