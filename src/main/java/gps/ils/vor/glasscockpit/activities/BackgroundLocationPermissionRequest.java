/*
 * A result callback that ignores the text it receives and asks the system for background location
 * permission for FIFActivity.
 */
package gps.ils.vor.glasscockpit.activities;

import android.Manifest;

import androidx.core.app.ActivityCompat;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Requests background location permission.
 */
public final class BackgroundLocationPermissionRequest implements ResultCallback {
    final FIFActivity activity;

    public BackgroundLocationPermissionRequest(FIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String userText) {
        String[] backgroundLocationPermissions = {
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
        };
        // The outcome comes back to the activity's permission result callback under the
        // PERMISSIONS_BACKGROUND request code.
        ActivityCompat.requestPermissions(activity, backgroundLocationPermissions, FIFActivity.PERMISSIONS_BACKGROUND);
    }
}
