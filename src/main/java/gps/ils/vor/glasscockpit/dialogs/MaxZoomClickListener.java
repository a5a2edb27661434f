/*
 * Click listener that opens the zoom picker of its MapOverlayEditDialog for the maximum zoom. The
 * picker starts from the dialog's current max-zoom value and is titled with the max-zoom string.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

import gps.ils.vor.glasscockpit.R;

public final class MaxZoomClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        MapOverlayEditDialog.showZoomPicker(outer, MapOverlayEditDialog.getEditMaxZoom(outer), false, R.string.mapOverlay_maxZoom);
    }

    final MapOverlayEditDialog outer;

    public MaxZoomClickListener(MapOverlayEditDialog o) {
        outer = o;
    }
}
