/*
 * Converts seek bar progress into a search radius on the filter screen. Progress is offset by 10,
 * so the bar's zero position yields radius 10. Touch start and stop need no handling.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.widget.SeekBar;

public final class FilterSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final NotamFaaListFilterActivity owner;

    public FilterSeekBarListener(NotamFaaListFilterActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 0 gives 10 and progress 90 gives 100. This runs for programmatic
        // changes as well as user drags.
        owner.updateRadius(progress + 10);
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
