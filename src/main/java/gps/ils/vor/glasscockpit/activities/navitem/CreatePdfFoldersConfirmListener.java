/*
 * Links a confirm dialog to NavItemList.createPdfFolders, keeping the list and item from when the
 * dialog was set up until it answers.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

import geo.NavItem;

/**
 * Result callback that creates the PDF folders of the captured item once the dialog reports a
 * result, whatever the result string.
 */
public final class CreatePdfFoldersConfirmListener implements ResultCallback {
    final NavItemList navItemList;
    final NavItem navItem;
    public CreatePdfFoldersConfirmListener(NavItemList navItemList,
                                 NavItem navItem) {
        this.navItemList = navItemList;
        // The item reference is stored as given, so createPdfFolders works on the same object the
        // dialog was built for.
        this.navItem = navItem;
    }

    @Override
    public void onResult(String result) {
        // The result text is ignored; any result triggers the delete.
        NavItemList.createPdfFolders(navItemList, navItem);
    }
}
