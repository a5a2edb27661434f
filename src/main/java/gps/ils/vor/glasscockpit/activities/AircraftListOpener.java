/*
 * Opens the aircraft list through FIFActivity.startAircraftList whenever the result callback
 * fires; the result text is ignored.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class AircraftListOpener implements ResultCallback {
    final FIFActivity fifActivity;
    public AircraftListOpener(FIFActivity fifActivity) {
        this.fifActivity = fifActivity;
    }
    @Override
    public final void onResult(String result) {
        fifActivity.startAircraftList();
    }
}
