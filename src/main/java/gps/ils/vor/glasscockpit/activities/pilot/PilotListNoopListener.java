/*
 * ActionListener2 tied to a PilotList with an empty onAction, so the action it is given to has no
 * effect.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class PilotListNoopListener implements ActionListener2 {
    final PilotList pilotList;
    public PilotListNoopListener(PilotList list) { this.pilotList = list; }
    @Override public final void onAction() {}
}
