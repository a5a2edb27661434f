package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

import geo.NavItem;

/**
 * Once the pick dialog returns, reopens the options menu for the same item and row; the result
 * string is not used.
 */
public final class NavItemPickListener implements ResultCallback {
    final NavItemList navItemList;
    final NavItem navItem;
    final int position;

    public NavItemPickListener(NavItemList navItemList, NavItem navItem, int position) {
        this.navItemList = navItemList;
        this.navItem = navItem;
        this.position = position;
    }

    @Override // gps.ils.vor.glasscockpit.dialogs.ResultCallback
    public final void onResult(String result) {
        NavItemList.importItems(this.navItemList, this.navItem, this.position);
    }
}
