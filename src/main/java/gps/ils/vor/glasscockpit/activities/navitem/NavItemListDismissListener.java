/*
 * An action callback tied to the nav item list whose onAction does nothing, so invoking it leaves
 * the list unchanged.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class NavItemListDismissListener implements ActionListener2 {
    final NavItemList navItemList;

    public NavItemListDismissListener(NavItemList navItemList) {
        this.navItemList = navItemList;
    }

    @Override // gps.ils.vor.glasscockpit.dialogs.ActionListener2
    public final void onAction() {
    }
}
