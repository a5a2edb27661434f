/*
 * Action listener with an empty action, for dialog actions that must not change the pilot list.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 * Idak nic.
 */
public final class PilotDialogNoOpListener implements ActionListener2 {
    final PilotList pilotList;

    public PilotDialogNoOpListener(PilotList pilotList) {
        this.pilotList = pilotList;
    }

    @Override
    public void onAction() {}
}
