package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.EmptyMarker3;

/**
 * Reloads the map objects for the new display time on confirmation.
 */
public final class ScreenCloseListener implements EmptyMarker3 {
    final FIFActivity activity;

    public ScreenCloseListener(FIFActivity activity) {
        this.activity = activity;
    }

    public final void onConfirmed() {
        FIFActivity.getRenderer(activity).refresh(false);
    }
}
