/*
 * Handles the system back action for DownloadTopoMap. When closeOnBackPressed is set or
 * listBoxPath is empty, it cancels and finishes the activity; otherwise it navigates up one level.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

public final class TopoMapBackCallback extends OnBackPressedCallback {

    public TopoMapBackCallback(DownloadTopoMap topoMap) {
        // Passing true enables the callback as soon as it is created.
        super(true);
        this.topoMap = topoMap;
    }

    final DownloadTopoMap topoMap;

    @Override
    public void handleOnBackPressed() {
        if (this.topoMap.closeOnBackPressed || DownloadTopoMap.getViewModel(this.topoMap).listBoxPath.isEmpty()) {
            this.topoMap.setResult(Activity.RESULT_CANCELED, new Intent());
            this.topoMap.finish();
        } else
            this.topoMap.navigateUp();
    }
}
