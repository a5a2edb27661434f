/*
 * Timer task that runs on the timer's own thread and posts a highlight-clearing task for one
 * adapter position onto the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;

import java.util.TimerTask;

public final class HighlightResetTimerTask extends TimerTask {
    final RouteListAdapter adapter;
    final int position;

    public HighlightResetTimerTask(RouteListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        ((Activity) RouteListAdapter.getContext(adapter)).runOnUiThread(
                new ClearHighlightTask(this));
    }
}
