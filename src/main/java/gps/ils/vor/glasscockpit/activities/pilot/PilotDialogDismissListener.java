/*
 * Dialog callback with an empty action, so closing the dialog has no effect on the pilot list.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Idak nic, ak je dialog uzavrety.
 */
public final class PilotDialogDismissListener implements ActionCallback2 {
    final PilotList pilotList;

    public PilotDialogDismissListener(PilotList pilotList) {
        this.pilotList = pilotList;
    }

    @Override
    public void onAction() {}
}
