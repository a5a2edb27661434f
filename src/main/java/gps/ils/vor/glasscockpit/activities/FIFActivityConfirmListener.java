package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.DialogMarker4;

/**
 * On confirmation, asks for location permission and then runs the pending action.
 */
public final class FIFActivityConfirmListener implements DialogMarker4 {
    final FIFActivity activity;

    public FIFActivityConfirmListener(FIFActivity activity) {
        this.activity = activity;
    }

    public final void onConfirmed() {
        activity.requestLocationPermissionAndDo();
    }
}
