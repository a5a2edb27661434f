/*
 * Turns a seekbar position into a grid size percent, shows it as "N%" in the label given by
 * textId, and stores it as either the pager's row height or its column width.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;
import android.widget.TextView;

public final class GridSizeSeekListener implements SeekBar.OnSeekBarChangeListener {

    final CustomizeValuesFragment fragment;
    final int textId;
    final boolean isRowHeight;

    public GridSizeSeekListener(CustomizeValuesFragment fragment, int textId, boolean isRowHeight) {
        this.fragment = fragment;
        this.textId = textId;
        this.isRowHeight = isRowHeight;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes are ignored, so setting the bar from stored values does
        // not write them back.
        if (!fromUser)
            return;
        // Progress is offset by 70: progress 0 gives 70%, progress 50 gives 120%.
        final int pct = progress + 70;
        ((TextView) CustomizeValuesFragment.getRoot(fragment).findViewById(textId)).setText(pct + "%");
        if (isRowHeight)
            ((ScreenCustomizePager) fragment.requireActivity()).rowHeightPct = pct;
        else
            ((ScreenCustomizePager) fragment.requireActivity()).colWidthPct = pct;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
