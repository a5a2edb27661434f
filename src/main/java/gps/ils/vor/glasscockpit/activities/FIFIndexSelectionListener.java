/*
 * Passes the start index of a range selection to FIFActivity.handleMenuAction for the held
 * activity; the end index is not used.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class FIFIndexSelectionListener implements RangeListener {
    final FIFActivity activity;

    public FIFIndexSelectionListener(FIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRangeChanged(int startIndex, int endIndex) {
        FIFActivity.handleMenuAction(activity, startIndex);
    }
}
