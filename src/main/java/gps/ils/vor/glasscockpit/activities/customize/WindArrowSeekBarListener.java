/*
 * One seek-bar listener class serves two wind-arrow sliders. On user changes it refreshes the
 * percent text from the given ids. The isLength flag then sends the fragment's clamped reading
 * either to the arrow length or to the arrow spacing percentage on the pager's wind grid settings.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;

/** Shared seek-bar listener for wind-arrow LENGTH and SPACING. */
public final class WindArrowSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final WeatherTerrainFragment fragment;
    /**
     * The seek-bar id is used both for the label refresh and for reading back the clamped
     * progress.
     */
    final int seekBarId;
    /**
     * The id of the text view that shows the percentage.
     */
    final int valueId;
    final boolean isLength;   // true=LENGTH, false=SPACING

    public WindArrowSeekBarListener(WeatherTerrainFragment fragment, int seekBarId, int valueId, boolean isLength) {
        this.fragment = fragment;
        this.seekBarId = seekBarId;
        this.valueId = valueId;
        this.isLength = isLength;
    }
    @Override public void onStartTrackingTouch(SeekBar view) {}
    @Override public void onStopTrackingTouch(SeekBar view) {}
    @Override public void onProgressChanged(SeekBar view, int percent, boolean byUser) {
        // Progress set from code is ignored, so restoring the slider leaves stored settings as
        // they are.
        if (!byUser) return;
        fragment.setPercentText(seekBarId, valueId);
        // The stored value comes from readClampedProgress, not the raw percent argument, so it
        // follows the fragment's clamping.
        if (isLength) ((ScreenCustomizePager) fragment.requireActivity()).windGridSet.arrowLengthPct = fragment.readClampedProgress(seekBarId);
        else ((ScreenCustomizePager) fragment.requireActivity()).windGridSet.arrowSpacingPct = fragment.readClampedProgress(seekBarId);
    }
}
