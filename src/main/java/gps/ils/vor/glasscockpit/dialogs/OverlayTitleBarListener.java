/*
 * Adapter from the TitleBarActions interface to MapOverlayEditDialog, holding only that dialog
 * reference.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

/**
 * Title bar actions for MapOverlayEditDialog: back closes it without saving, and the right button
 * saves and closes.
 */
public final class OverlayTitleBarListener implements TitleBarActions {
    final MapOverlayEditDialog mapOverlayEditDialog;
    public OverlayTitleBarListener(MapOverlayEditDialog dialogInstance) {
        this.mapOverlayEditDialog = dialogInstance;
    }

    @Override
    public final void onBackClick() {
        try {
            // Any exception from dismiss is swallowed, so a back tap never passes an error on to
            // the caller.
            this.mapOverlayEditDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onRightClick() {
        // Saving and closing are both left to the dialog's static helper.
        MapOverlayEditDialog.saveAndDismiss(this.mapOverlayEditDialog);
    }
}
