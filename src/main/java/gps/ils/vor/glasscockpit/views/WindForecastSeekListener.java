/*
 * Turns the altitude SeekBar's position into an entry of the view's altitude choices. The choice
 * is stored in the settings, the text is refreshed and a live apply is scheduled; releasing the
 * bar flushes the pending apply.
 */
package gps.ils.vor.glasscockpit.views;

import android.widget.SeekBar;

/**
 * Seek listener on the altitude SeekBar.
 */
public final class WindForecastSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final WindForecastView V;

    public WindForecastSeekListener(WindForecastView v) { V = v; }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count, so setting the progress from code changes nothing here; a
        // progress outside the choices array is ignored rather than indexed.
        if (fromUser && progress >= 0 && progress < WindForecastView.getAltChoices(V).length) {
            WindForecastView.getSettings(V).altitudeM = WindForecastView.getAltChoices(V)[progress];
            V.updateAltitudeText();
            WindForecastView.scheduleLiveApply(V);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Nothing to do when the drag starts.
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        V.flushPendingApply();
    }
}
