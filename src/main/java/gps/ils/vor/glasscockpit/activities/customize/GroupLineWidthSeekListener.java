/*
 * Maps a seekbar position to the group line width percent, showing it in lineWidthValue and
 * storing it in the pager's groupLineWidthPct.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;

public final class GroupLineWidthSeekListener implements SeekBar.OnSeekBarChangeListener {

    final CustomizeValuesFragment fragment;

    public GroupLineWidthSeekListener(CustomizeValuesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are applied; programmatic changes are ignored.
        if (!fromUser)
            return;
        // Offset by 60: progress 0 gives 60%, progress 40 gives 100%.
        final int pct = progress + 60;
        ((TextView) CustomizeValuesFragment.getRoot(fragment).findViewById(R.id.lineWidthValue)).setText(pct + "%");
        ((ScreenCustomizePager) fragment.requireActivity()).groupLineWidthPct = pct;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
