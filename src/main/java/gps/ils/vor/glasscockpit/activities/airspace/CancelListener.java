/*
 * Dialog action callback for AirspaceList whose onAction does nothing, so cancelling leaves the
 * list unchanged.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class CancelListener implements ActionCallback2 {
    final AirspaceList airspaceList;

    public CancelListener(AirspaceList airspaceList) {
        this.airspaceList = airspaceList;
    }

    @Override
    public void onAction() {
    }
}
