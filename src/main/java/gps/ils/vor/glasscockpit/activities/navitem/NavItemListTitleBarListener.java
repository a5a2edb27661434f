/*
 * Holds only the list activity; both handlers act on it directly and keep no state of their own.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

/**
 * Title bar handler: back closes the list activity, and the right button opens its options menu.
 */
public final class NavItemListTitleBarListener implements TitleBarActions {
    final NavItemList navItemList;
    public NavItemListTitleBarListener(NavItemList navItemList) {
        this.navItemList = navItemList;
    }

    // Title bar actions
    @Override
    public void onBackClick() {
        navItemList.finish();
    }
    @Override
    public void onRightClick() {
        // showEditMenu is static, so the activity is passed in explicitly.
        NavItemList.showEditMenu(navItemList);
    }
}
