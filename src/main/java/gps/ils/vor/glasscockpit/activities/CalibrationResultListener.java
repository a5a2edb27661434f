/*
 * Turns the external device's calibration status into a long toast when calibration reports back.
 * The status is read afresh from the owner's nav engine when the callback fires, never from the
 * callback argument.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Result of calibration - shows the result to the user
 */
public final class CalibrationResultListener implements ResultCallback {

    /**
     * Owner activity to get navEngine.
     */
    final FIFActivity owner;

    public CalibrationResultListener(FIFActivity owner) {
        this.owner = owner;
    }

    /**
     * Result of calibration
     * @param unused Ignored
     */
    @Override
    public final void onResult(String unused) {
        // Status 0 shows the calibration-OK text, 6 the device-not-connected text and 7 the
        // no-valid-GPS-position text; any other value, for example 3, falls to the generic
        // calibration error.
        switch(FIFActivity.getNavEngine(owner).getExternalDevice().getCalibrationStatus()) {
            case 0:
                InfoDialogManager.showToastResource(owner, R.string.FIFActivity_CalibrationOK, Toast.LENGTH_LONG);
                break;
            case 6:
                InfoDialogManager.showToastResource(owner, R.string.FIFActivity_ExternalDeviceNotConnected, Toast.LENGTH_LONG);
                break;
            case 7:
                InfoDialogManager.showToastResource(owner, R.string.FIFActivity_ExternalDeviceNotValitGpsPos, Toast.LENGTH_LONG);
                break;
            default:
                InfoDialogManager.showToastResource(owner, R.string.FIFActivity_CalibrationError, Toast.LENGTH_LONG);
                break;
        }
    }
}
