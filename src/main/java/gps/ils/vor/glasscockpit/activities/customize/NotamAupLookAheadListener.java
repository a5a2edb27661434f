/*
 * Maps the NOTAM/AUP look-ahead slider to minutes. It updates the fragment's label and stores the
 * value on the pager.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;

/** Slider: minutes ↔ {@link ScreenCustomizePager#notamAupLookAhead_min}. */
public final class NotamAupLookAheadListener implements SeekBar.OnSeekBarChangeListener {
    final AirspaceSettingsFragment fragment;
    public NotamAupLookAheadListener(AirspaceSettingsFragment fragment) { this.fragment = fragment; }
    @Override public void onStartTrackingTouch(SeekBar view) {}
    @Override public void onStopTrackingTouch(SeekBar view) {}
    @Override public void onProgressChanged(SeekBar view, int percent, boolean byUser) {
        // Progress set from code is ignored, so restoring the slider does not rewrite the stored
        // value.
        if (!byUser) return;
        // Each step is five minutes, so progress 12 gives 60 minutes.
        int mins = percent * 5;
        fragment.updateLookAheadLabel(mins);
        ((ScreenCustomizePager) fragment.requireActivity()).notamAupLookAhead_min = mins;
    }
}
