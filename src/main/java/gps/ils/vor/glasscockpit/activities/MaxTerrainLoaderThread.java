/*
 * Background thread that reloads the elevation data headers and then runs the activity's follow-up
 * runnable on the UI thread.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.data.elev.ElevationField;

public final class MaxTerrainLoaderThread extends Thread {
    final FIFActivity activity;

    public MaxTerrainLoaderThread(FIFActivity activity) {
        this.activity = activity;
    }

    @Override public final void run() {
        ElevationField.reloadHeaders(activity);
        // Posted only after reloadHeaders returns, so the follow-up sees the reloaded headers.
        activity.runOnUiThread(FIFActivity.getOnElevHeadersReadRunnable(activity));
    }
}
