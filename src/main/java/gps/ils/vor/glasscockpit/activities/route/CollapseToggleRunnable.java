/*
 * Packages a collapse toggle of the route editor as a Runnable so it can be posted and run later;
 * it reaches the adapter through the static RouteEdit.getAdapter.
 */
package gps.ils.vor.glasscockpit.activities.route;

// Toggles the collapsed state of the adapter and updates the collapse icon
public final class CollapseToggleRunnable implements Runnable {
    final RouteEdit routeEdit;

    public CollapseToggleRunnable(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    @Override
    public final void run() {
        // Collapse is toggled before the icon update so the icon matches the new state.
        RouteEdit.getAdapter(routeEdit).toggleCollapsed();
        routeEdit.updateCollapseIcon();
    }
}
