package gps.ils.vor.glasscockpit.activities.route;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Moves one route item from its original index to a new index on the UI thread. It then
 * recalculates the route, closes the progress dialog and refreshes the list, the name fields and
 * the navigation buttons.
 */
public final class MoveRouteLegTask implements Runnable {
    final MoveRouteLegThread thread;

    public MoveRouteLegTask(MoveRouteLegThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        ArrayList<RouteEditItem> items = RouteEdit.getAdapter(thread.routeEdit).getItemList();
        RouteEditItem rei = items.get(thread.origPosition);
        // The item is removed first and reinserted at newPos in the shortened list, so moving
        // index 1 to 3 in [A,B,C,D,E] gives [A,C,D,B,E].
        items.remove(thread.origPosition);
        items.add(thread.newPos, rei);
        // The route is recalculated before the dataset change is announced, so the redrawn rows
        // show the new values.
        thread.routeEdit.recalcAll(items);
        ProgressDlg.dismissSafely(thread.progressDlg, thread.routeEdit);
        RouteEdit.getAdapter(thread.routeEdit).notifyDataSetChanged();
        thread.routeEdit.updateNameFields(true, true);
        thread.routeEdit.updateNavButtons();
    }
}
