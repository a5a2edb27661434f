package gps.ils.vor.glasscockpit.dialogs;

import geo.NavItemFilter;

/**
 * Told the filter set in the nav item search dialog (implemented by activities.navitem.NavItemFilterListener).
 */
public interface NavItemFilterCallback {
    void onFilterChanged(String name, NavItemFilter filter, int i, int i2, int i3, String str2);
}
