package gps.ils.vor.glasscockpit.views;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.wind.WindRepository;

/**
 * Periodic status + control refresh tick, re-posted every 250 ms.
 */
public final class WindForecastRefreshRunnable implements Runnable {

    private final WindForecastView V;

    public WindForecastRefreshRunnable(WindForecastView v) { V = v; }

    @Override
    public void run() {
        // Mode 0 never shows busy, whatever tiles are pending.
        boolean busyNow = WindForecastView.getSettings(V).mode != 0
                && WindRepository.getHasPendingTiles();
        // Colors change only when the busy state flips, not on every tick.
        if (busyNow != WindForecastView.isShownBusy(V)) {
            WindForecastView.setShownBusy(V, busyNow);
            if (busyNow) {
                WindForecastView.getModeButton(V).setTextColor(V.getContext().getColor(R.color.textview_text_disabled_on_light));
            } else {
                WindForecastView.getModeButton(V).setTextColor(WindForecastView.getModeButtonColors(V));
            }
        }
        // isShownAutoLock is not written here, so updateControls is expected to set it, or the
        // rebuild repeats every tick.
        boolean autoNow = V.isAutoInFlight();
        if (autoNow != WindForecastView.isShownAutoLock(V)) {
            // State flipped — rebuild the controls once.
            V.updateControls();
        } else if (WindForecastView.isShownAutoLock(V)) {
            // Only the altitude value may have changed; just refresh
            // the text without rebuilding the controls.
            V.updateAltitudeText();
        }
        V.updateRadarState();
        // Re-posts itself unconditionally, so it runs until removed from the view's queue.
        V.postDelayed(this, 250);
    }
}
