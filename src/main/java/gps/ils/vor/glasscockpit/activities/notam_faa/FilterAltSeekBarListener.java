/*
 * Turns seek bar movement into a strip width on the filter screen. Progress is offset by 5, so the
 * bar's lowest position gives width 5. Touch start and stop need no handling.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.widget.SeekBar;

public final class FilterAltSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final NotamFaaListFilterActivity owner;

    public FilterAltSeekBarListener(NotamFaaListFilterActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 0 gives 5 and progress 20 gives 25. fromUser is not checked, so
        // programmatic progress changes update the width too.
        owner.updateStripWidth(progress + 5);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Interface callback - no implementation required.
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Interface callback - no implementation required.
    }
}
