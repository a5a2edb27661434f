package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaListActivity;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.opengl.AirspaceRenderer;
import gps.ils.vor.glasscockpit.opengl.airspace_point_view.AirspaceClickListener;

/**
 * Handles taps on airspace items shown in a {@link PointInfoDialog}.
 */
public final class AirspaceSelectionHandler implements AirspaceClickListener {
    final PointInfoDialog owner;

    public AirspaceSelectionHandler(PointInfoDialog owner) {
        this.owner = owner;
    }


    public final void onAirspaceSelected(AirspaceItem item) {
        try {
            // Only items not hidden by the map filter and of type 12 open the NOTAM list, using
            // the item's notamId.
            if (!PointInfoDialog.isHiddenByMapFilter(this.owner, item) && item.type == 12) {
                NotamFaaListActivity.launchFromNotamId(PointInfoDialog.getOwnerContext(this.owner), item.notamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Restores the dialog content hidden by onAirspaceAction and clears the map highlight.
     */
    public final void onDismissRequested() {
        PointInfoDialog.setContentVisible(this.owner, true);
        AirspaceRenderer.clearPeekHighlight();
    }


    public final void onAirspaceAction(AirspaceItem item) {
        if (item != null && !PointInfoDialog.isHiddenByMapFilter(this.owner, item)) {
            if (PointInfoDialog.getOwnerContext(this.owner) instanceof FIFActivity) {
                // Content is hidden while the airspace is shown. -1000000 is the "no position"
                // value passed for both coordinates.
                PointInfoDialog.setContentVisible(this.owner, false);
                ((FIFActivity)PointInfoDialog.getOwnerContext(this.owner)).showAirspace(item, -1000000.0F, -1000000.0F);
            }
        }
    }
}
