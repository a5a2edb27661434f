/*
 * An ActionCallback2 for the METAR activity whose onAction does no work, so invoking it has no
 * effect.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class MetarNoopListener implements ActionCallback2 {
    final MetarActivity activity;

    public MetarNoopListener(MetarActivity metarActivity) {
        activity = metarActivity;
    }
    @Override
    public final void onAction() {
    }
}
