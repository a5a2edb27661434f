/*
 * Dialog action callback for AirspaceList whose onAction does nothing, so dismissing the dialog
 * changes no list state.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class DismissListener implements ActionCallback2 {
    final AirspaceList airspaceList;

    public DismissListener(AirspaceList airspaceList) {
        this.airspaceList = airspaceList;
    }

    @Override
    public void onAction() {
    }
}
