/*
 * Moves one route item by direction places on the UI thread, recalculates the route and refreshes
 * the editor.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.util.ArrayList;

public final class MoveItemRunnable implements Runnable
{
    final MoveItemThread moveThread;

    public MoveItemRunnable(MoveItemThread moveThread)
    {
        this.moveThread = moveThread;
    }

    @Override
    public void run()
    {
        ArrayList<RouteEditItem> lst = RouteEdit.getAdapter(moveThread.routeEdit).getItemList();
        RouteEditItem item = lst.get(moveThread.origPosition);
        lst.remove(moveThread.origPosition); // Remove original item from the list
        // The insert index applies to the shortened list. For example, origPosition 2 and
        // direction -1 removes index 2 and inserts at 1, swapping the item with its predecessor.
        // The target must lie from 0 to the shortened list's size.
        lst.add(moveThread.origPosition + moveThread.direction, item); // Move it into index (new) position
        // Recalculation happens before notifyDataSetChanged, so the redraw shows the recalculated
        // values.
        moveThread.routeEdit.recalcAll(lst);
        ProgressDlg.dismissSafely(moveThread.progressDlg, moveThread.routeEdit);
        RouteEdit.getAdapter(moveThread.routeEdit).notifyDataSetChanged();
        moveThread.routeEdit.updateNameFields(true,true);
        moveThread.routeEdit.updateNavButtons();
    }
}
