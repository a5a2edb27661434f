/*
 * Holds an AircraftFplFragment and answers ActionCallback2 with an onAction body that is empty, so
 * triggering it changes nothing.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class DialogCloseListener implements ActionCallback2 {
    final AircraftFplFragment fragment;

    public final void onAction() {
    }

    public DialogCloseListener(AircraftFplFragment fragment) {
        this.fragment = fragment;
    }
}
