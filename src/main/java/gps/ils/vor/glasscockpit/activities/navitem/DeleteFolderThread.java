/*
 * Runs the folder delete on a worker thread and always posts a DeleteItemResultRunnable, even when
 * the database could not be opened.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import geo.NavItem;

/**
 * Deletes a folder of the current directory (with its items and sub-folders) in the background;
 * DeleteItemResultRunnable then removes the row on the UI thread when something was deleted.
 */
public final class DeleteFolderThread extends Thread {
    final NavItemList navItemList;
    final ProgressDlg progressDlg;
    final NavItem navItem;
    final int position;

    public DeleteFolderThread(NavItemList navItemList, ProgressDlg progressDlg, NavItem navItem, int position) {
        this.navItemList = navItemList;
        this.progressDlg = progressDlg;
        this.navItem = navItem;
        this.position = position;
    }

    @Override
    public final void run() {
        // Stays 0 when the database fails to open or deleteFolder returns false; only a true
        // result sets it to 1, so the runnable always gets 0 or 1.
        int deleted = 0;
        NavDatabase nd = new NavDatabase();
        if (nd.open(navItemList, false)) {
            // The folder is found by its name under the current directory, which is read from the
            // settings at run time.
            String path = NavSettings.getCurrentDirectory(NavItemList.getSettings(navItemList));
            if (nd.deleteFolder(path, navItem.name))
                deleted = 1;
            // close runs only on the path where open succeeded, and before the result is posted.
            nd.close();
        }
        navItemList.runOnUiThread(new DeleteItemResultRunnable(this, deleted));
    }
}
