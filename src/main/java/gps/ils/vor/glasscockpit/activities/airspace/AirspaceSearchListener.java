/*
 * Links the airspace list's search box to the list. Submitting a query and clearing the search
 * both store the search string, take focus from the search view, post a HideKeyboardRunnable to
 * the UI thread and refill the list.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.views.SearchListener;

public final class AirspaceSearchListener implements SearchListener {
    final AirspaceList airspaceList;

    public AirspaceSearchListener(AirspaceList listActivity) {
        airspaceList = listActivity;
    }

    @Override
    public final void onSearchCleared() {
        AirspaceList.setSearchString(airspaceList, "");
        AirspaceList.getSearchView(airspaceList).clearSearchFocus();
        airspaceList.runOnUiThread(new HideKeyboardRunnable(airspaceList));
        airspaceList.fillListBox(null);
    }

    @Override
    public final void onSearch(String query, boolean hasFocus) {
        AirspaceList.setSearchString(airspaceList, query);
        AirspaceList.getSearchView(airspaceList).clearSearchFocus();
        airspaceList.runOnUiThread(new HideKeyboardRunnable(airspaceList));
        // Only a new query resets the nearest state before the refill; clearing the search leaves
        // it unchanged.
        AirspaceList.resetNearest(airspaceList);
        airspaceList.fillListBox(null);
    }
}
