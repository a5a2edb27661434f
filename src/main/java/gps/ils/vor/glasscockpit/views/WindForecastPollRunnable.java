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
        // Once times are present the runnable stops re-posting itself.
        if (V.getTimes().isEmpty()) {
            V.loadTimes();
            if (!V.getTimes().isEmpty()) {
                V.updateTimeSeekMax();
                V.timeSeekBar.setProgress(V.readTimeProgress());
            } else if (++V.manifestRetries < 30) {
                V.postDelayed(this, 1000L);
            }
        }
    }
}
