/*
 * Runs after the wind and altitude recalculation: it writes the new item into the adapter list at
 * RouteEdit's edited position, recalculates the route, closes the progress dialog, refreshes the
 * name fields, then marks that row highlighted and schedules a timer task 2000 ms later with the
 * adapter and position.
 */
package gps.ils.vor.glasscockpit.activities.route;

import java.util.Timer;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Puts the recalculated item into the route and highlights it for a while.
 */
public final class RouteEditHighlightTask implements Runnable {
    private final ApplyWindAltitudeThread applyThread;
    final RouteEditItem item;

    public RouteEditHighlightTask(ApplyWindAltitudeThread applyThread, RouteEditItem item) {
        this.applyThread = applyThread;
        this.item = item;
    }

    @Override
    public final void run() {
        // The edited position is read again at each step, so it must stay the same until the timer
        // is scheduled or a different row would be replaced, highlighted and later handed to the
        // timer task.
        RouteEdit.getAdapter(applyThread.routeEdit).getItemList().set(RouteEdit.getEditedPos(applyThread.routeEdit), item);
        // Recalculate the route with the changed item
        applyThread.routeEdit.recalcAll(RouteEdit.getAdapter(applyThread.routeEdit).getItemList());
        ProgressDlg.dismissSafely(applyThread.progressDlg, applyThread.routeEdit);
        applyThread.routeEdit.updateNameFields(true, false);
        // Highlight the edited item
        ((RouteEditItem) RouteEdit.getAdapter(applyThread.routeEdit).getItemList().get(RouteEdit.getEditedPos(applyThread.routeEdit))).isHighlighted = true;
        RouteEdit.getAdapter(applyThread.routeEdit).notifyItemChanged(RouteEdit.getEditedPos(applyThread.routeEdit));

        // A new Timer is created on each run, and its task runs on the timer's own thread, not on
        // the UI thread.
        new Timer().schedule(new RouteEditHighlightTimerTask(RouteEdit.getAdapter(applyThread.routeEdit), RouteEdit.getEditedPos(applyThread.routeEdit)), 2000);
    }
}
