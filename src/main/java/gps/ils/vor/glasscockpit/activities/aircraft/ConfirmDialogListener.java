/*
 * Keeps the AircraftEditWbFragment it was built with and implements ActionCallback2 with an empty
 * onAction, so the action has no effect.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class ConfirmDialogListener implements ActionCallback2 {
    final AircraftEditWbFragment fragment;

    public final void onAction() {
    }

    public ConfirmDialogListener(AircraftEditWbFragment fragment) {
        this.fragment = fragment;
    }
}
