/*
 * Clears the highlight of the item at the task's position and redraws that row. HighlightResetTask
 * posts it to the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import geo.NavItem;

public final class HighlightResetRunnable implements Runnable{
    final HighlightResetTask task;
    public HighlightResetRunnable(HighlightResetTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            // Remove the highlight from the item
            NavItem item = (NavItem) NavItemAdapter.getNavItemList(task.adapter).get(task.position);
            item.isHighlighted = false;
            task.adapter.notifyItemChanged(task.position, null);
        } catch (Exception e) {
            // Any failure, such as a position that is no longer in the list, is printed and then
            // ignored.
            e.printStackTrace();
        }
    }
}
