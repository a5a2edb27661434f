/*
 * Stores the seekbar progress directly as the pager's terrainAlpha while the user drags it, with
 * no offset and no label update.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;

public final class TerrainAlphaListener implements SeekBar.OnSeekBarChangeListener {

    final TerrainFragment fragment;

    public TerrainAlphaListener(TerrainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes are skipped, so restoring the bar does not overwrite the value.
        if (fromUser)
            ((ScreenCustomizePager) fragment.requireActivity()).terrainAlpha = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
