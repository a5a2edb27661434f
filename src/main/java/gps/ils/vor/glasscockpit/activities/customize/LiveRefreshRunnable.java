/*
 * A one-second loop. Each run refreshes the wind info in the fragment's root view, rebuilds the
 * forecast-mode button if flight state changed, and re-posts itself on the fragment's handler.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.os.Handler;

import gps.ils.vor.glasscockpit.opengl.AutoZoomController;

/** 1s tick: refresh wind-info labels + sync forecast-mode button with flight state. */
public final class LiveRefreshRunnable implements Runnable {
    final WeatherTerrainFragment fragment;
    public LiveRefreshRunnable(WeatherTerrainFragment fragment) { this.fragment = fragment; }
    @Override public void run() {
        // A null root ends the loop, since the re-post below is then never reached.
        if (WeatherTerrainFragment.getRoot(fragment) == null) return;
        // The button is rebuilt only when the current flight state differs from the one it was
        // last shown for.
        if (AutoZoomController.isInFlight() != WeatherTerrainFragment.isShownInFlight(fragment)) {
            fragment.updateForecastModeButton();
        }
        WeatherCustomizeFragment.populateWindInfo(WeatherTerrainFragment.getRoot(fragment));
        Handler handler = WeatherTerrainFragment.getHandler(fragment);
        // Re-posting the same instance keeps exactly one pending tick per run.
        handler.postDelayed(this, 1000L);
    }
}
