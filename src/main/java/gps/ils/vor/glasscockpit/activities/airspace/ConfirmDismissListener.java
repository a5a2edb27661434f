/*
 * Holds the list passed in, but onAction has an empty body, so running this callback changes
 * neither the list nor any dialog.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 * Dismiss hook for the airspace list; dismissing the dialog does nothing.
 */
public final class ConfirmDismissListener implements ActionListener2 {
    final AirspaceList airspaceList;

    public ConfirmDismissListener(AirspaceList listActivity) {
        airspaceList = listActivity;
    }

    @Override
    public final void onAction() {
    }
}
