/*
 * Forwards the chosen index from a range selection to the renderer's selectItem for the activity
 * it was built for.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class SelectionChangeListener implements RangeListener {
    final FIFActivity fifActivity;

    public SelectionChangeListener(FIFActivity activity) {
        this.fifActivity = activity;
    }

    @Override
    public final void onRangeChanged(int i, int extra) {
        FIFActivity.getRenderer(this.fifActivity).selectItem(i);
    }
}
