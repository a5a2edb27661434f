/*
 * When onDone is called, it first stops the activity's thread with stopThread. It then posts
 * loadList to the UI thread, so the reload runs there whichever thread calls onDone.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback;

public final class MetarRefreshListener implements ActionCallback {
    final MetarActivity activity;

    public MetarRefreshListener(MetarActivity metarActivity) {
        activity = metarActivity;
    }
    @Override
    public final void onDone() {
        MetarActivity metarActivity = activity;
        metarActivity.stopThread();
        metarActivity.runOnUiThread(() -> activity.loadList());
    }
}
