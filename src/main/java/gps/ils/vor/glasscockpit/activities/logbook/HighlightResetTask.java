/*
 * Fires on a java.util.Timer thread and moves the highlight reset to the UI thread. It casts the
 * adapter's context to Activity, so that context must be an Activity.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.app.Activity;

import java.util.TimerTask;

public final class HighlightResetTask extends TimerTask {
    final LogbookAdapter adapter;
    /**
     * Row index captured when the task is scheduled, not re-checked until the runnable runs.
     */
    final int position;

    public HighlightResetTask(LogbookAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void run() {
        ((Activity) LogbookAdapter.getContext(adapter)).runOnUiThread(new HighlightResetRunnable(this));
    }
}
