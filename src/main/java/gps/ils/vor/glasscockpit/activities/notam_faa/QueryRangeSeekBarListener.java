/*
 * Turns seek bar movement on the query screen into a radius offset by 10, then switches the query
 * type to 1. Touch start and stop need no handling.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.widget.SeekBar;

public final class QueryRangeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final NotamFaaQueryActivity owner;

    public QueryRangeSeekBarListener(NotamFaaQueryActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 0 gives 10 and progress 40 gives 50. clampRadius receives the
        // offset value.
        owner.clampRadius(progress + 10);
        // Every radius change, whether from the user or from code, also selects query type 1.
        owner.selectQueryType(1, false);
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
