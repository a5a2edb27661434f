/*
 * An ActionCallback2 for the METAR screen whose onAction does no work. It only keeps a reference
 * to the activity.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class MetarCancelListener implements ActionCallback2 {
    final MetarActivity activity;

    public MetarCancelListener(MetarActivity metarActivity) {
        activity = metarActivity;
    }
    @Override
    public final void onAction() {
    }
}
