/*
 * Dialog action callback bound to a PilotList; its onAction body is empty, so the action has no
 * effect here.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class PilotListCancelListener implements ActionCallback2 {
    final PilotList pilotList;
    public PilotListCancelListener(PilotList list) { this.pilotList = list; }
    @Override
    public final void onAction(){}
}
