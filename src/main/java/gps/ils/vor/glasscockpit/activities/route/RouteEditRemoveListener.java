package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Deletes a route point or an alternate airport at the given position.
 */
public final class RouteEditRemoveListener implements ResultCallback {
    final RouteEdit routeEdit;
    final int position;

    public RouteEditRemoveListener(RouteEdit routeEdit, int position) {
        this.routeEdit = routeEdit;
        this.position = position;
    }

    @Override
    public final void onResult(String dlgResult) {     // Confirm dialog
        // Type 1 is a route waypoint; any other type is treated as an alternate airport.
        if (RouteEdit.getAdapter(routeEdit).getItemList().get(position).itemType == RouteEditAdapter.ROUTE_WPT) {
            // Regular waypoint -> remove and refresh adapter
            RouteEdit.getAdapter(routeEdit).getItemList().remove(position);

            // Recalculate route geometry and update the view
            routeEdit.recalcAll(RouteEdit.getAdapter(routeEdit).getItemList());
            // The list is recalculated before the adapter is told about the removal, so rows bind
            // new values.
            RouteEdit.getAdapter(routeEdit).notifyItemRemoved(position);
            // The follow-up refresh is posted so it runs after the removal animation starts.
            RouteEdit.getRecyclerView(routeEdit).post(new RouteEditRefreshRunnable(RouteEditRemoveListener.this));
        } else {
            // Remove the selected alternate airport
            RouteEdit.removeAltnItem(routeEdit, RouteEdit.getAdapter(routeEdit).getItemList(), position);
            routeEdit.recalcAll(RouteEdit.getAdapter(routeEdit).getItemList());
            // Removing an alternate can change several rows, so the whole list is redrawn.
            RouteEdit.getAdapter(routeEdit).notifyDataSetChanged();
        }
        routeEdit.updateNameFields(true, true);
        routeEdit.updateNavButtons();
        // Marks the route as edited so the change is saved or refreshed later.
        RouteEdit.setWasEdited(routeEdit, true);
    }
}
