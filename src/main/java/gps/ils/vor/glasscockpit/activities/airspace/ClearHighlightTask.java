package gps.ils.vor.glasscockpit.activities.airspace;

import android.app.Activity;

import java.util.TimerTask;

/**
 * A {@link TimerTask} that clears the
 * {@link ListItem#isHighlighted highlight flag} on a single
 * airspace list item.
 *
 * <h3>Trigger</h3>
 * {@link ShowHighlightRunnable} schedules it 2 seconds after
 * highlighting the item.  The work is posted to the UI thread via
 * {@link Activity#runOnUiThread(Runnable)} as a
 * {@link ClearHighlightRunnable}.
 *
 * <h3>Fields</h3>
 * <b>{@link #markersView}</b> — the adapter holding the item.
 * <b>{@link #position}</b> — index of the item to clear within the
 * adapter's item list.
 */

public final class ClearHighlightTask extends TimerTask
{
    /** The {@link AirspaceAdapter} adapter whose item will be cleared. */
    final AirspaceAdapter markersView;

    /** Index of the item in the adapter's list to un-highlight. */
    final int position;

    /**
     * Creates the task.
     *
     * @param markersView The {@link AirspaceAdapter} adapter holding the item.
     * @param position    Index of the item to clear within the adapter's list.
     */
    public ClearHighlightTask(AirspaceAdapter markersView, int position) {
        // The position is fixed at creation; the task does not follow the item if rows are later
        // inserted or removed.
        this.markersView = markersView;
        this.position = position;
    }

    /**
     * Runs on the Timer background thread; immediately posts the actual
     * work to the UI thread via {@link ClearHighlightRunnable}.
     */
    @Override
    public void run() {
        ((Activity)AirspaceAdapter.getContext(markersView)).runOnUiThread(
                new ClearHighlightRunnable(this));
    }
}
