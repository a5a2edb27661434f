/*
 * Range callback that ignores count and forwards the selected index as a menu action to
 * FIFActivity.handleMenuAction.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class FIFActivityOptionListener implements RangeListener {
    final FIFActivity activity;

    public FIFActivityOptionListener(FIFActivity activity) {
        this.activity = activity;
    }

    @Override public final void onRangeChanged(int index, int count) {
        FIFActivity.handleMenuAction(activity, index);
    }
}
