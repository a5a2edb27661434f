/*
 * Range callback that ignores count and forwards the chosen index to FIFActivity.handleMenuAction
 * as a menu action.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class FIFActivitySelectListener implements RangeListener {
    final FIFActivity activity;

    public FIFActivitySelectListener(FIFActivity activity) {
        this.activity = activity;
    }

    @Override public final void onRangeChanged(int index, int count) {
        FIFActivity.handleMenuAction(activity, index);
    }
}
