/*
 * Runs on the UI thread to turn off the highlight flag of one list item and redraw only that row.
 */
package gps.ils.vor.glasscockpit.activities.route;

public final class ClearHighlightTask implements Runnable {
    final HighlightResetTimerTask task;

    public ClearHighlightTask(HighlightResetTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Any exception, such as a position that is no longer in the list, is caught and printed
        // instead of ending the app.
        try {
            ((RouteListItem) RouteListAdapter.getItemList(task.adapter)
                    .get(task.position)).isHighlighted = false;
            task.adapter.notifyItemChanged(task.position, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
