package gps.ils.vor.glasscockpit.activities.route;

/**
 * Runs on the UI thread once the briefing load thread has finished.
 */
public final class FlightBriefingLogRefresher implements Runnable {
    private final FlightBriefingLoadThread loadThread;

    public FlightBriefingLogRefresher(FlightBriefingLoadThread loadThread) {
        this.loadThread = loadThread;
    }

    @Override
    public final void run() {
        // The job is read from the thread, so the result is shown only if the job still has an
        // owner; a null owner skips it.
        FlightBriefing briefing = loadThread.started.owner;
        if (briefing != null) {
            briefing.showResult();
        }
    }
}
