/*
 * Callback whose action does nothing. It only holds the NavItemList it was given, for code that
 * needs an ActionCallback2.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class NavItemEmptyListener implements ActionCallback2 {
    final NavItemList navItemList;
    public NavItemEmptyListener(NavItemList navItemList) {
        this.navItemList = navItemList;
    }

    @Override
    public void onAction() {
        // Nothing
    }
}
