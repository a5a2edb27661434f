package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 * Dismiss hook for the airspace list; dismissing the dialog does nothing.
 */
public final class DismissListener2 implements ActionListener2 {
    final AirspaceList airspaceList;

    public DismissListener2(AirspaceList listActivity) {
        airspaceList = listActivity;
    }

    @Override
    public final void onAction() {
    }
}
