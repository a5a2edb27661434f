/*
 * Tracks immersive mode. When the fullscreen flag is absent from the new visibility, the
 * activity's UI is marked visible; when it is set, the UI is marked hidden.
 */
package gps.ils.vor.glasscockpit.activities;

import android.view.View;

/**
 * System UI visibility listener for immersive mode transitions.
 */
public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final FIFActivity activity;

    public SystemUiVisibilityListener(FIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Only SYSTEM_UI_FLAG_FULLSCREEN is tested; other visibility bits do not change the
        // outcome.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
            FIFActivity.setUiVisible(activity, true);
        else
            FIFActivity.setUiVisible(activity, false);
    }
}
