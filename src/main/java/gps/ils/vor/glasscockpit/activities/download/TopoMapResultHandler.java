/*
 * Activity result callback for the topo map screen; the raw result is cast to ActivityResult
 * before its code is checked.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Starts reloading the maps only when the launched activity returns RESULT_OK.
 */
public final class TopoMapResultHandler implements ActivityResultCallback {
    final DownloadTopoMap owner;

    public TopoMapResultHandler(DownloadTopoMap owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(Object result) {
        // A cancel or any other code leaves the owner untouched.
        if (((ActivityResult) result).getResultCode() == Activity.RESULT_OK) {
            owner.startLoadingMaps();
        }

    }
}
