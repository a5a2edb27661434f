/*
 * Timer callback that runs on the Timer's background thread and so must not touch views; it hops
 * to the UI thread through the adapter's context, which has to be an Activity or the cast throws.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;

import java.util.TimerTask;

/**
 * Clears the highlight of an item on the UI thread when the timer fires.
 */
public final class RouteEditHighlightTimerTask extends TimerTask {
    final RouteEditAdapter adapter;
    final int position;

    public RouteEditHighlightTimerTask(RouteEditAdapter adapter, int pos) {
        this.adapter = adapter;
        this.position = pos;
    }

    @Override
    public final void run() {
        ((Activity) RouteEditAdapter.getContext(adapter)).runOnUiThread(new RouteEditClearHighlightTask(this));
    }

}
