/*
 * Forwards a dialog's range selection to FIFActivity.handleMenuAction. Only startIndex is used as
 * the chosen action, and endIndex is ignored.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Listener for dialog results.
 */
public final class DialogResultListener implements RangeListener {
    final FIFActivity activity;

    public DialogResultListener(FIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRangeChanged(int startIndex, int endIndex) {
        FIFActivity.handleMenuAction(activity, startIndex);
    }
}
