/*
 * Turns seek bar progress on the query screen into a strip width offset by 5 and hands it to
 * clampStripWidth. Touch start and stop need no handling.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.widget.SeekBar;

public final class QuerySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final NotamFaaQueryActivity owner;

    public QuerySeekBarListener(NotamFaaQueryActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 0 gives 5 and progress 15 gives 20. Unlike the radius bar, this
        // does not change the query type.
        owner.clampStripWidth(progress + 5);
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
