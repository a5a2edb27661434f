/*
 * Takes the nearest-search dialog's answer back to the list. A chosen filter gets the stored
 * coordinates and is loaded through applyCommonFilter and loadFilteredList, while a cancel puts
 * the saved content type back.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.NearestSearchCallback;

import geo.NavItemFilter;

/**
 * Filter dialog callback. It stamps the captured position onto the chosen filter, and on cancel
 * restores the previous content type.
 */
public final class NavItemFilterSelectCallback implements NearestSearchCallback {
    final NavItemList navItemList;
    /**
     * Coordinates captured when the callback was built, not read at selection time, so a later
     * position change does not affect this search.
     */
    final float latitude;
    final float longitude;
    /**
     * Content type read before the dialog opened; only onCancel uses it.
     */
    final int oldContentType;
    public NavItemFilterSelectCallback(
            NavItemList navItemList, float latitude, float longitude, int oldContentType) {
        this.navItemList = navItemList;
        this.latitude = latitude;
        this.longitude = longitude;
        this.oldContentType = oldContentType;
    }

    // Selecting a filter
    @Override
    public void onSelected(NavItemFilter navItemFilter) {
        // The position must be set before applyFilter so the filter works from the captured
        // coordinates.
        navItemFilter.latitude = latitude;
        navItemFilter.longitude = longitude;
        navItemList.applyCommonFilter(navItemFilter);
        // loadFilteredList runs after applyCommonFilter has worked on the same filter object.
        navItemList.loadFilteredList(navItemFilter, true, 1);
    }

    @Override
    public void onCancel() {
        // Cancelling restores the content type saved before the dialog opened and reloads, undoing
        // any switch made for it.
        NavSettings.setMainContentType(
                NavItemList.getSettings(navItemList),
                oldContentType);
        navItemList.loadList(false, null, null);
    }
}
