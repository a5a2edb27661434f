/*
 * Reacts to the search view. Clearing stores an empty search string, and a search stores its text
 * whether typed or spoken. Both then drop search focus, post keyboard hiding and reload the list
 * with no saved scroll state.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.views.SearchListener;

public final class VhfListSearchListener implements SearchListener {
    final VhfList vhfList;

    public VhfListSearchListener(VhfList vhfList) {
        this.vhfList = vhfList;
    }

    @Override
    public void onSearchCleared() {
        VhfList.setSearchString(vhfList, "");
        VhfList.getSearchView(vhfList).clearSearchFocus();
        vhfList.runOnUiThread(new HideKeyboardRunnable(vhfList));
        vhfList.fillListInBackground(null);
    }
    @Override
    public void onSearch(String text, boolean isByVoice) {
        VhfList.setSearchString(vhfList, text);
        VhfList.getSearchView(vhfList).clearSearchFocus();
        vhfList.runOnUiThread(new HideKeyboardRunnable(vhfList));
        vhfList.fillListInBackground(null);
    }
}
