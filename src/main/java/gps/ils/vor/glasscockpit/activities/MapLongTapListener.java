/*
 * Passes the touch handler's long tap on to the cockpit activity. The tap is posted to the
 * activity's UI thread, and FIFActivity.handleLongTap runs there with the tap flag.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.tools.LongTapListener;

public final class MapLongTapListener implements LongTapListener {
    final FIFActivity activity;

    public MapLongTapListener(FIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLongTap(boolean tapAllowed) {
        // The flag is passed on to the activity's long-tap handling unchanged.
        // It comes from the touch handler's timer thread; the dialogs it opens need the UI thread.
        activity.runOnUiThread(() -> FIFActivity.handleLongTap(activity, tapAllowed));
    }
}
