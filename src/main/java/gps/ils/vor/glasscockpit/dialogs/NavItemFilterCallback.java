/*
 * Single-method callback that delivers the folder, filter, item type, flight rules, type detail
 * and ICAO string chosen together.
 */
package gps.ils.vor.glasscockpit.dialogs;

import geo.NavItemFilter;

/**
 * Told the filter set in the nav item search dialog (implemented by activities.navitem.NavItemFilterListener).
 */
public interface NavItemFilterCallback {
    void onFilterChanged(String folderName, NavItemFilter filter, int itemType, int flightRules, int itemTypeDetail, String icao);
}
