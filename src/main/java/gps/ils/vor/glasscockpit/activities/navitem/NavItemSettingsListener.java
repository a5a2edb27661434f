/*
 * Forwards search box input to NavItemList.findText, passing the text and whether return was
 * pressed; clearing the search does nothing.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.views.SearchListener;

public final class NavItemSettingsListener implements SearchListener {
    final NavItemList navItemList;

    public NavItemSettingsListener(NavItemList navItemList) {
        this.navItemList = navItemList;
    }

    @Override
    public final void onSearchCleared() {
    }

    @Override
    public final void onSearch(String search, boolean isReturnEntered) {
        this.navItemList.findText(search, isReturnEntered);
    }
}
