package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.tools.ResultMarker;

public final class GpsToggleListener2 implements ResultMarker {
    final FIFActivity activity;

    public GpsToggleListener2(FIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLongTap(boolean tapAllowed) {
        // The flag is passed on to the activity's long-tap handling unchanged.
        // It comes from the touch handler's timer thread; the dialogs it opens need the UI thread.
        activity.runOnUiThread(() -> FIFActivity.handleLongTap(activity, tapAllowed));
    }
}
