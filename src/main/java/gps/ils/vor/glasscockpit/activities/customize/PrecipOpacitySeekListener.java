/*
 * Keeps the precipitation opacity setting in step with a seek bar. On each change made by the
 * user, it refreshes the label and copies the fragment's opacity value into the pager's wind grid
 * settings.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;

public final class PrecipOpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
    final WeatherCustomizeFragment fragment;

    public PrecipOpacitySeekListener(WeatherCustomizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean isChanged) {
        // The third argument is the fromUser flag, so progress set from code, such as when the bar
        // is filled from saved settings, writes nothing back.
        if (isChanged) {
            this.fragment.updatePrecipOpacityLabel();
            ScreenCustomizePager owner = (ScreenCustomizePager) this.fragment.getActivity();
            owner.windGridSet.precipOpacity = this.fragment.getPrecipOpacity();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
