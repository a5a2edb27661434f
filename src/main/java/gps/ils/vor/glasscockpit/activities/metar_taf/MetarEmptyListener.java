/*
 * An ActionListener2 that holds the METAR activity and has an empty onAction, so triggering it has
 * no effect.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class MetarEmptyListener implements ActionListener2 {
    final MetarActivity activity;

    public MetarEmptyListener(MetarActivity metarActivity) {
        activity = metarActivity;
    }
    @Override
    public final void onAction() {
    }
}
