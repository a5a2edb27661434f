/*
 * Timer task that fires on the Timer's background thread and hands the highlight reset to the UI
 * thread of the adapter's Activity, where the list rows are changed.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.app.Activity;

import java.util.TimerTask;

public final class HighlightResetTask extends TimerTask {
    final NavItemAdapter adapter;
    final int position;
    public HighlightResetTask(NavItemAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        // The cast requires the adapter's context to be an Activity.
        Activity activity = (Activity)NavItemAdapter.getContext(adapter);
        activity.runOnUiThread(new HighlightResetRunnable(this));
    }
}
