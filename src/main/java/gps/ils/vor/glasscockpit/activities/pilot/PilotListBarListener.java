/*
 * Maps the list screen's title bar: back goes to the cancel handler with a null View, and the
 * right button calls showPilotMenu with false.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class PilotListBarListener implements TitleBarActions {
    final PilotList pilotList;
    public PilotListBarListener(PilotList list) { this.pilotList = list; }
    @Override public final void onBackClick() { pilotList.onCancelPressed(null); }
    @Override public final void onRightClick() { pilotList.showPilotMenu(false); }
}
