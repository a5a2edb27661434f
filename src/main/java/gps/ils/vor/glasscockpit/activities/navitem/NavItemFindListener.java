/*
 * Nearest-search callback that copies the stored query into the chosen filter and then has
 * NavItemList apply and load it. Cancelling does nothing.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.NearestSearchCallback;

import geo.NavItemFilter;

public final class NavItemFindListener implements NearestSearchCallback {
    final NavItemList navItemList;
    final String query;
    public NavItemFindListener(NavItemList navItemList,
                               String query) {
        this.navItemList = navItemList;
        this.query = query;
    }

    @Override
    public void onSelected(NavItemFilter navItemFilter) {
        // The query is written first so that both following calls see it in the filter.
        navItemFilter.findString = query;
        navItemList.applyCommonFilter(navItemFilter);
        navItemList.loadFilteredList(navItemFilter, false, 2);
    }

    @Override
    public void onCancel() {
        // Nothing
    }
}
