/*
 * Timer callback that posts AlternateAirportDelayRunnable to the activity's UI thread, because
 * TimerTask.run executes on the Timer's background thread.
 */
package gps.ils.vor.glasscockpit.activities.route;

import java.util.TimerTask;

public final class AlternateAirportTimerTask extends TimerTask {

    final AlternateAirportActivity activity;

    public AlternateAirportTimerTask(AlternateAirportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(
            new AlternateAirportDelayRunnable(this));
    }
}
