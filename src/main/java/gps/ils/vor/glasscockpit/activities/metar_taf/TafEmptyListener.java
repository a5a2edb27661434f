/*
 * An ActionCallback2 for the TAF activity whose onAction does nothing.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class TafEmptyListener implements ActionCallback2 {
    final TafActivity activity;

    public TafEmptyListener(TafActivity tafActivity) {
        activity = tafActivity;
    }
    @Override
    public final void onAction() {
    }
}
