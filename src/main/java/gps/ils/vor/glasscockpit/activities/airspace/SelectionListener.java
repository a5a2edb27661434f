/*
 * Handles clicks on airspace list rows. A long click opens the context menu for that position. A
 * normal click first saves the recycler view's scroll state into slot 0 of the activity's state
 * array, then calls setDirectory with 1 and the clicked entry's code.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.adapters.ScrollState;

public final class SelectionListener implements AirspaceCallbacks {
    final AirspaceList airspaceList;

    public SelectionListener(AirspaceList listActivity) {
        airspaceList = listActivity;
    }

    public final void onSelected(NamedCode namedCode, int position, boolean longClick) {
        if (longClick) {
            airspaceList.showItemContextMenu(position);
        } else {
            AirspaceList.getRecyclerViewStates(airspaceList)[0] = ScrollState.capture(
                    AirspaceList.getRecyclerView(airspaceList),
                    AirspaceList.getLayoutManager(airspaceList));
            airspaceList.setDirectory(1, namedCode.code, null);
        }
    }
}
