/*
 * Supplies an ActionCallback2 that keeps a reference to the given NavItemList and takes no action
 * when invoked.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class NavItemCancelListener implements ActionCallback2 {
    final NavItemList navItemList;

    public NavItemCancelListener(NavItemList list) {
        this.navItemList = list;
    }

    @Override
    public final void onAction() {
    }
}
