/*
 * Confirmation callback that, once the user confirms, asks the activity to request location
 * permission and then carry out its pending step.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.FlySimDialogListener;

public final class FIFActivityConfirmListener implements FlySimDialogListener {
    final FIFActivity activity;

    public FIFActivityConfirmListener(FIFActivity activity) {
        this.activity = activity;
    }

    public final void onConfirmed() {
        activity.requestLocationPermissionAndDo();
    }
}
