/*
 * Range callback that passes the chosen index and its extra value, along with the list, straight
 * to PilotList.handleContextAction.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class PilotListReorderListener implements RangeListener {
    final PilotList pilotList;
    public PilotListReorderListener(PilotList list){ pilotList = list; }
    @Override
    public final void onRangeChanged(int index, int extra){ PilotList.handleContextAction(pilotList, index, extra); }
}
