package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.NotamAupTimeListener;

/**
 * Reloads the map objects for the new display time on confirmation.
 */
public final class ScreenCloseListener implements NotamAupTimeListener {
    final FIFActivity activity;

    public ScreenCloseListener(FIFActivity activity) {
        this.activity = activity;
    }

    public final void onConfirmed() {
        FIFActivity.getRenderer(activity).refresh(false);
    }
}
