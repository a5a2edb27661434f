/*
 * Holds a reference to the nav item list and adds no behaviour of its own.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

public final class NavItemListListener implements NavItemMarker {
    final NavItemList navItemList;

    public NavItemListListener(NavItemList navItemList) {
        this.navItemList = navItemList;
    }
}
