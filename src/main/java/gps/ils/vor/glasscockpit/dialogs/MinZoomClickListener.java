/*
 * Click handler that opens the map overlay edit dialog's zoom picker for the minimum zoom. The
 * picker starts at the dialog's current minimum zoom value and uses the min-zoom string as its
 * title.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

import gps.ils.vor.glasscockpit.R;

public final class MinZoomClickListener implements View.OnClickListener {
    final MapOverlayEditDialog mapOverlayEditDialog;

    public MinZoomClickListener(MapOverlayEditDialog mapOverlayEditDialog) {
        this.mapOverlayEditDialog = mapOverlayEditDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        MapOverlayEditDialog mapOverlayEditDialog = this.mapOverlayEditDialog;
        MapOverlayEditDialog.showZoomPicker(mapOverlayEditDialog, MapOverlayEditDialog.getEditMinZoom(mapOverlayEditDialog), true, R.string.mapOverlay_minZoom);
    }
}
