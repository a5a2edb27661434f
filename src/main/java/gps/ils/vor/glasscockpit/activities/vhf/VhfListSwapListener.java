package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

// Passes both values to the list's menu action handler.
//
public final class VhfListSwapListener implements RangeListener {
    final VhfList list;

    public VhfListSwapListener(VhfList list) {
        super();
        this.list = list;
    }

    @Override
    public final void onRangeChanged(int first, int second) {
        // Both values are passed on unchanged.
        VhfList.handleMenuAction(list, first, second);
    }
}
