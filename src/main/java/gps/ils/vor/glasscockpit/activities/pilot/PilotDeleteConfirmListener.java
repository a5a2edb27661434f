/*
 * Called when the user confirms the delete dialog. It starts deleting the selected pilots whatever
 * result name the dialog passes.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Potvrdenie mazania pilotov v dialoge.
 */
public final class PilotDeleteConfirmListener implements ResultCallback {
    final PilotList pilotList;

    public PilotDeleteConfirmListener(PilotList pilotList) {
        this.pilotList = pilotList;
    }

    @Override
    public void onResult(String resultName) {
        PilotList.deleteSelectedPilots(pilotList);
    }
}
