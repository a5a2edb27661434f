package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;
import geo.NavItem;

/**
 * Rename callback; the entered name is not passed on, renameItem gets only the item and its
 * position.
 */
public final class RenameListener implements ResultCallback
{
    final NavItemList list;
    final NavItem navItem;
    final int position;

    public RenameListener(NavItemList list, NavItem navItem, int position) {
        this.list = list;
        this.navItem = navItem;
        this.position = position;
    }

    @Override
    public final void onResult(String name)
    {
        NavItemList.removeItemFromList(list, navItem, position);
    }
}
