/*
 * Deletes every selected row from the route editor's item list once the user confirms. It then
 * recalculates the route, refreshes the adapter and the selection bar, updates the name fields and
 * navigation buttons, and marks the route as edited.
 */
package gps.ils.vor.glasscockpit.activities.route;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class RouteEditDeleteCallback implements ResultCallback {

    final RouteEdit routeEdit;

    public RouteEditDeleteCallback(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    @Override
    public final void onResult(String input) {
        ArrayList<RouteEditItem> itemList = RouteEdit.getAdapter(
                routeEdit).getItemList();
        // Walks backwards so that removing rows at or near i never shifts rows that have not been
        // checked yet.
        for (int i = itemList.size() - 1; i >= 0; i--) {
            RouteEditItem item = itemList.get(i);
            if (item.isSelected) {
                // Waypoint rows are removed one at a time; other rows go through removeAltnItem,
                // which returns how many rows it removed.
                if (item.itemType == RouteEditAdapter.ROUTE_WPT) {
                    itemList.remove(i);
                } else {
                    // step back by the number of rows removed
                    int removed = RouteEdit.removeAltnItem(routeEdit, itemList, i);
                    // With 2 rows removed at i = 5, i becomes 4, and the loop's decrement resumes
                    // at 3.
                    i = i - removed + 1;
                }
            }
        }

        routeEdit.recalcAll(RouteEdit.getAdapter(
            routeEdit).getItemList());
        RouteEdit.getAdapter(routeEdit).notifyDataSetChanged();
        RouteEdit.setSelectionLayoutVisibility(routeEdit,
            RouteEdit.getAdapter(routeEdit).getSelectedCount());
        routeEdit.updateNameFields(true, true);
        routeEdit.updateNavButtons();
        RouteEdit.setWasEdited(routeEdit, true);
    }
}
