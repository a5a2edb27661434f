package gps.ils.vor.glasscockpit.activities.route;

// Refreshes the row at the adapter's item count after a delete
public final class RouteEditRefreshRunnable implements Runnable {
    final RouteEditRemoveListener removeListener;

    public RouteEditRefreshRunnable(RouteEditRemoveListener routeEditRemoveListener) {
        removeListener = routeEditRemoveListener;
    }

    @Override
    public final void run() {
        // The item count is one past the last index, so this refreshes the row just after the end
        // of the list.
        RouteEdit.getAdapter(removeListener.routeEdit).notifyItemChanged(RouteEdit.getAdapter(removeListener.routeEdit).getItemCount());
    }
}
