/*
 * Dialog action callback tied to a PilotList whose onAction is empty, so triggering it changes
 * nothing.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class PilotListDialogListener implements ActionCallback2 {
    final PilotList pilotList;
    public PilotListDialogListener(PilotList list){ this.pilotList = list; }
    @Override public final void onAction() {}
}
