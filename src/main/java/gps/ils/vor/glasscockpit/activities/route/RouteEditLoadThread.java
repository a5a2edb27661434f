package gps.ils.vor.glasscockpit.activities.route;

/**
 * Recalculates the whole route in the background, then refreshes on the UI thread.
 */
public final class RouteEditLoadThread extends Thread {
    final RouteEdit routeEdit;

    public RouteEditLoadThread(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    @Override
    public final void run() {
        // Runs off the UI thread; the adapter list is passed in whole, and the refresh is posted
        // only after recalculation returns.
        routeEdit.recalcAll(RouteEdit.getAdapter(routeEdit).getItemList());
        routeEdit.runOnUiThread(new LoadedItemsRefreshRunnable(this));
    }
}
