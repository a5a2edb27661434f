/*
 * Binds one NavItem at construction. When a range is selected, it passes the start index and that
 * item to FIFActivity.handleNavItemAction; the end index is ignored.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import geo.NavItem;

public final class NavItemSelectionListener implements RangeListener {
    final FIFActivity activity;
    final NavItem navItem;

    public NavItemSelectionListener(FIFActivity activity, NavItem navItem) {
        this.activity = activity;
        this.navItem = navItem;
    }

    @Override
    public void onRangeChanged(int startIndex, int endIndex) {
        FIFActivity.handleNavItemAction(activity, startIndex, navItem);
    }
}
