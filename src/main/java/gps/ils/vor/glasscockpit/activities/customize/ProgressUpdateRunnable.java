/*
 * Deferred seek-bar update for the weather page, choosing the matching label refresh by mode
 * number.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;

import gps.ils.vor.glasscockpit.R;

public final class ProgressUpdateRunnable implements Runnable {
    public final int mode;
    public final WeatherCustomizeFragment fragment;
    public final SeekBar bar;
    public final int progress;

    public ProgressUpdateRunnable(WeatherCustomizeFragment weatherCustomizeFragment, SeekBar seekBar, int progress, int mode) {
        this.mode = mode;
        this.fragment = weatherCustomizeFragment;
        this.bar = seekBar;
        this.progress = progress;
    }

    // Sets the progress, then refreshes the label that belongs to the mode's seek bar
    @Override
    public final void run() {
        switch (this.mode) {
            // Every mode outside 0 to 4 lands here, and so does any negative value.
            default: {
                this.bar.setProgress(this.progress);
                this.fragment.updateSeekBarLabel(R.id.windArrowSpacingSeekBar, R.id.windArrowSpacingValue);
                return;
            }
            case 4: {
                this.bar.setProgress(this.progress);
                this.fragment.updateSeekBarLabel(R.id.windArrowLengthSeekBar, R.id.windArrowLengthValue);
                return;
            }
            case 3: {
                this.bar.setProgress(this.progress);
                this.fragment.updatePrecipOpacityLabel();
                return;
            }
            case 2: {
                this.bar.setProgress(this.progress);
                this.fragment.updateLastImageTimeLabel();
                return;
            }
            case 1: {
                this.bar.setProgress(this.progress);
                this.fragment.updateFrameCountLabel();
                return;
            }
            // Mode 0 falls out of the switch to the two statements below, which set progress and
            // refresh the rainfall opacity label.
            case 0: 
        }
        this.bar.setProgress(this.progress);
        this.fragment.updateRainfallOpacityLabel();
    }
}
