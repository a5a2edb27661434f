/*
 * Runs on the UI thread once HighlightTimerTask fires. It clears the highlight flag of the item at
 * the stored position and redraws that row.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

// Removes the highlight from an item and refreshes its row
public final class HighlightClearTask implements Runnable {
    final HighlightTimerTask timerTask;
    public HighlightClearTask(HighlightTimerTask task) { this.timerTask = task; }
    @Override
    public final void run(){
        try {
            // The position was captured when the timer was scheduled, so a list that has shrunk
            // since then makes get throw, and the catch only prints the trace.
            PilotListItem item = timerTask.adapter.items.get(timerTask.position);
            item.isHighlighted = false;
            timerTask.adapter.notifyItemChanged(timerTask.position, null);
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}
