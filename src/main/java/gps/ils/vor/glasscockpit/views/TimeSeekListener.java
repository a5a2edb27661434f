/*
 * Drives the wind forecast time from a seek bar. Touch start loads forecast times when none exist
 * and refreshes the bar's max. It also switches mode 0 to mode 1 with the settings enabled. Each
 * user move applies the progress, updates the mode text and schedules a live apply. Touch end
 * flushes whatever apply is pending.
 */
package gps.ils.vor.glasscockpit.views;

import android.widget.SeekBar;

public final class TimeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final WindForecastView forecastView;

    public TimeSeekListener(WindForecastView forecastView) {
        this.forecastView = forecastView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the time. Progress set from code is ignored.
        if (fromUser) {
            WindForecastView.applyTimeProgress(this.forecastView, progress);
            this.forecastView.updateModeText();
            WindForecastView.scheduleLiveApply(this.forecastView);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Times are loaded before the first drag, so the seek max matches the list.
        if (WindForecastView.getTimes(this.forecastView).isEmpty()) {
            this.forecastView.loadTimes();
            this.forecastView.updateTimeSeekMax();
        }
        // Dragging while the mode is 0 first switches it to mode 1 and enables it, then schedules
        // an apply.
        if (WindForecastView.getSettings(this.forecastView).mode == 0) {
            WindForecastView.getSettings(this.forecastView).mode = 1;
            WindForecastView.getSettings(this.forecastView).isEnabled = true;
            this.forecastView.updateModeText();
            WindForecastView.scheduleLiveApply(this.forecastView);
        }
        this.forecastView.getClass();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Runs the pending apply when the finger lifts.
        this.forecastView.flushPendingApply();
    }
}
