/*
 * A java.util.Timer task whose run executes on the timer's background thread. It hands a
 * HighlightClearTask to the UI thread of the adapter's context, which it casts to an Activity.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.app.Activity;

import java.util.TimerTask;

// Posts the highlight removal to the UI thread
public final class HighlightTimerTask extends TimerTask {
    final PilotListAdapter adapter;
    final int position;
    public HighlightTimerTask(PilotListAdapter adapter, int position) { this.adapter = adapter; this.position = position; }
    @Override
    public final void run(){ ((Activity)adapter.context).runOnUiThread(new HighlightClearTask(this)); }
}
