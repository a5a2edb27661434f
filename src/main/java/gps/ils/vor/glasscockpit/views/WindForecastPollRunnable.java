/*
 * While the view has no forecast times, each run reloads them. On success it sets the time seek
 * bar's maximum and then its position; otherwise it counts a retry in the view and reposts itself
 * one second later until the count reaches 30.
 */
package gps.ils.vor.glasscockpit.views;

/**
 * Retries loading the forecast times once a second, giving up after
 * 30 attempts.
 */
public final class WindForecastPollRunnable implements Runnable {

    private final WindForecastView V;

    public WindForecastPollRunnable(WindForecastView v) { V = v; }

    @Override
    public void run() {
        if (WindForecastView.getTimes(V).isEmpty()) {
            V.loadTimes();
            if (!WindForecastView.getTimes(V).isEmpty()) {
                // The maximum is set first, so the new progress is not clamped to the old maximum.
                V.updateTimeSeekMax();
                WindForecastView.getTimeSeekBar(V).setProgress(WindForecastView.timeProgressOf(V));
            } else {
                WindForecastView.setManifestRetries(V, WindForecastView.getManifestRetries(V) + 1);
                if (WindForecastView.getManifestRetries(V) < 30) V.postDelayed(this, 1000L);
            }
        }
    }
}
