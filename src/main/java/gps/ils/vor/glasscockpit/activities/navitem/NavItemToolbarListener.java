/*
 * Turns a range callback into a toolbar action on a NavItemList, handing each reported value to
 * the static NavItemList.handleToolbarAction together with the list captured at construction.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class NavItemToolbarListener implements RangeListener {
    final NavItemList navItemList;

    public NavItemToolbarListener(NavItemList list) {
        this.navItemList = list;
    }

    /**
     * Forwards only the first value to the owning list; the second value is ignored.
     */
    @Override
    public final void onRangeChanged(int value, int unused){
        NavItemList.handleToolbarAction(navItemList, value);
    }
}
