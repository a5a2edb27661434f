/*
 * Whatever item id the dialog returns, the callback just starts the activity's aircraft list.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class LicenceConfirmListener implements ResultCallback {
    final FIFActivity activity;

    public LicenceConfirmListener(FIFActivity activity) { this.activity = activity; }

    @Override
    public void onResult(String itemId) {             // String itemId is ignored
        activity.startAircraftList();
    }
}
