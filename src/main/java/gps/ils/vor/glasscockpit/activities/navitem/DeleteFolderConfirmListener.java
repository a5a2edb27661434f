/*
 * Dialog answer handler that holds the list, the folder item and its row until the confirm dialog
 * answers, then calls NavItemList.deleteFolder with them.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

import geo.NavItem;

/**
 * Once the confirm dialog returns, deletes the folder of the same item and row; the result
 * string is not used.
 */
public final class DeleteFolderConfirmListener implements ResultCallback {
    final NavItemList navItemList;
    final NavItem navItem;
    /**
     * Row index as it was when the dialog opened; it is passed on unchanged and is not rechecked
     * here against the current list.
     */
    final int position;

    public DeleteFolderConfirmListener(NavItemList navItemList, NavItem navItem, int position) {
        this.navItemList = navItemList;
        this.navItem = navItem;
        this.position = position;
    }

    @Override // gps.ils.vor.glasscockpit.dialogs.ResultCallback
    public final void onResult(String result) {
        NavItemList.deleteFolder(this.navItemList, this.navItem, this.position);
    }
}
