package gps.ils.vor.glasscockpit.activities.route;

/**
 * Runnable that calls RouteEdit.startAutoWindFetch on its screen each time it runs.
 */
public final class RouteEditRefresher implements Runnable {
    final RouteEdit edit;

    public RouteEditRefresher(RouteEdit edit) {
        this.edit = edit;
    }

    @Override
    public final void run() {
        RouteEdit.startAutoWindFetch(edit);
    }
}
