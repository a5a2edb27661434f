/*
 * Runs on the UI thread: it clears the highlight flag of the item at the task's position and tells
 * the adapter that this row changed.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

public final class HighlightResetRunnable implements Runnable {
    final HighlightResetTask task;

    public HighlightResetRunnable(HighlightResetTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Any failure, such as a position past the end of a list that shrank, is printed and
        // leaves the list untouched.
        try {
            LogbookItem item = (LogbookItem) LogbookAdapter.getItemList(task.adapter).get(task.position);
            item.isHighlighted = false;
            task.adapter.notifyItemChanged(task.position, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
