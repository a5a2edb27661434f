package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

// Passes the first value to the list's toolbar action handler.
//
public final class VhfListPositionListener implements RangeListener {
    final VhfList list;

    public VhfListPositionListener(VhfList list) {
        super();
        this.list = list;
    }

    @Override
    public final void onRangeChanged(int first, int second) {
        // The second value is dropped.
        VhfList.handleOptionsMenuAction(list, first);
    }
}
