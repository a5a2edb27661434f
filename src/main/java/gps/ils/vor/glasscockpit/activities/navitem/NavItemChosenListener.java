/*
 * Returns an item picked in a chooser dialog by serializing it and finishing the list with item id
 * -1, whereas the approach listener passes the item's own itemId.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.NavItemChosenCallback;
import geo.NavItem;

public final class NavItemChosenListener implements NavItemChosenCallback
{
    final NavItemList list;

    public NavItemChosenListener(NavItemList list) {
        this.list = list;
    }

    @Override
    public final void onNavItemChosen(NavItem navItem)
    {
        String item = navItem.serialize();
        list.finishWithNavItem(-1, item, false);
    }
}
