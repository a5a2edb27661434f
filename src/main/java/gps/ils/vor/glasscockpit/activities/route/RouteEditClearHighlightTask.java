/*
 * Second half of a delayed highlight reset: a RouteEditHighlightTimerTask posts this runnable to
 * the UI thread, and it reads that task's adapter and position to clear one item's highlight flag
 * and redraw that row.
 */
package gps.ils.vor.glasscockpit.activities.route;

/**
 * Removes the highlight from an item on the UI thread.
 */
public final class RouteEditClearHighlightTask implements Runnable {
    /**
     * The timer task owns the adapter and position; this object only reads them.
     */
    private final RouteEditHighlightTimerTask timerTask;

    public RouteEditClearHighlightTask(RouteEditHighlightTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public final void run() {
        try {
            // Runs after a delay, so the position may no longer exist; the resulting exception is
            // logged instead of crashing.
            RouteEditAdapter adapter = timerTask.adapter;
            ((RouteEditItem) RouteEditAdapter.getItems(adapter).get(timerTask.position)).isHighlighted = false;
            // Only this row is redrawn, not the whole list.
            timerTask.adapter.notifyItemChanged(timerTask.position, null);
        } catch (Exception e) {
            // If the lookup failed, the item's highlight flag is left set and the trace goes to
            // standard error.
            e.printStackTrace();
        }
    }
}
