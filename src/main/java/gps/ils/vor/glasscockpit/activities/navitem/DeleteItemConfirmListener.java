/*
 * Dialog answer handler for removing a single item, holding the list, item and row until the
 * dialog answers.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;
import geo.NavItem;

/**
 * Delete callback; the result text is not passed on, removeItemFromList gets only the item and
 * its position.
 */
public final class DeleteItemConfirmListener implements ResultCallback
{
    final NavItemList list;
    final NavItem navItem;
    /**
     * Row index captured at dialog time; it is forwarded without any range check here.
     */
    final int position;

    public DeleteItemConfirmListener(NavItemList list, NavItem navItem, int position) {
        this.list = list;
        this.navItem = navItem;
        this.position = position;
    }

    @Override
    public final void onResult(String result)
    {
        NavItemList.removeItemFromList(list, navItem, position);
    }
}
