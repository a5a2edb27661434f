/*
 * Result callback that remembers a list position; any result the dialog reports deletes the pilot
 * at that position, whatever string is passed.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class PilotListConfirmListener implements ResultCallback {
    final PilotList pilotList;
    final int position;
    public PilotListConfirmListener(PilotList list, int pos) { this.pilotList = list; this.position = pos; }
    @Override
    public final void onResult(String s){ PilotList.deletePilot(pilotList, position); }
}
