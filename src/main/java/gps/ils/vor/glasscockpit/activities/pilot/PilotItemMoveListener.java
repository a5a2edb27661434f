/*
 * Passes a range-change event to the activity's toolbar action handler using only the start value;
 * the size is ignored.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Handluje zmenu selectu skrz rozhranie.
 */
public final class PilotItemMoveListener implements RangeListener {
    final PilotList pilotList;

    public PilotItemMoveListener(PilotList pilotList) {
        this.pilotList = pilotList;
    }

    @Override
    public void onRangeChanged(int start, int size) {
        PilotList.handleToolbarAction(pilotList, start);
    }
}
