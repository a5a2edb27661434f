/*
 * Follows the dot density seek bar, showing the chosen density beside it and storing it in the
 * pager. Touch start and stop are ignored.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;

public final class TrackDotDensityListener implements SeekBar.OnSeekBarChangeListener {
    final CustomizeLinesFragment fragment;

    public TrackDotDensityListener(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made from code are skipped, so setting the bar programmatically does
        // not overwrite the stored density.
        if (!fromUser) {
            return;
        }
        TextView label = CustomizeLinesFragment.getRoot(this.fragment).findViewById(R.id.trackDotDensityValue);
        // Bar progress is offset by 10, so progress 0 gives a density of 10.
        int newValue = progress + 10;
        label.setText(String.valueOf(newValue));
        ((ScreenCustomizePager) this.fragment.requireActivity()).trackDotDensity = newValue;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
