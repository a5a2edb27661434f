/*
 * Calls updateFlightInfo on the activity held by the given timer task each time this runnable
 * runs.
 */
package gps.ils.vor.glasscockpit.activities.route;

/**
 * Callback for UI thread refresh in {@link AlternateAirportActivity}
 */
public final class AlternateAirportDelayRunnable implements Runnable {
    public final AlternateAirportTimerTask host;

    public AlternateAirportDelayRunnable(AlternateAirportTimerTask task) {
        this.host = task;
    }

    @Override
    public final void run() {
        // The activity is read through the task on every run rather than being stored here.
        host.activity.updateFlightInfo();
    }
}
