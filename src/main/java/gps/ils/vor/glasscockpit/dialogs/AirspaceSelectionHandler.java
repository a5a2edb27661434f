/*
 * Handles airspace taps forwarded from a PointInfoDialog. A selection opens the FAA NOTAM list for
 * an item of type 12. An action hides the dialog's content and asks the FIFActivity to show the
 * airspace. A dismiss request makes the content visible again and clears the renderer's peek
 * highlight. Items that the owner's map filter hides are ignored by both selection and action.
 */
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
        // Any exception thrown while filtering or launching is only printed, so it never reaches
        // the caller.
        try {
            if (!this.owner.isHiddenByMapFilter(item) && item.type == 12) {
                NotamFaaListActivity.launchFromNotamId(this.owner.getOwnerContext(), item.notamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void onDismissRequested() {
        this.owner.setContentVisible(true);
        AirspaceRenderer.clearPeekHighlight();
    }


    public final void onAirspaceAction(AirspaceItem item) {
        if (item != null && !this.owner.isHiddenByMapFilter(item)) {
            if (this.owner.getOwnerContext() instanceof FIFActivity) {
                // The content is hidden before the airspace is shown, and onDismissRequested makes
                // it visible again.
                this.owner.setContentVisible(false);
                ((FIFActivity)this.owner.getOwnerContext()).showAirspace(item, -1000000.0F, -1000000.0F);
            }
        }
    }
}
