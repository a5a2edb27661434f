package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Loads the items of the current directory in the background (NavItemList.loadItems);
 * FolderLoadResultRunnable then shows them on the UI thread, restoring the scroll state or
 * scrolling to the folder that was open before (prevFolder).
 */
public final class NavItemFolderLoaderThread extends Thread {
    final NavItemList navItemList;
    final boolean useDefaultDirectories;
    final ProgressDlg progressDlg;
    final ScrollState recyclerViewState;
    final String prevFolder;

    public NavItemFolderLoaderThread(NavItemList navItemList, boolean useDefaultDirectories, ProgressDlg progressDlg,
                                     ScrollState recyclerViewState, String prevFolder) {
        this.navItemList = navItemList;
        this.useDefaultDirectories = useDefaultDirectories;
        this.progressDlg = progressDlg;
        this.recyclerViewState = recyclerViewState;
        this.prevFolder = prevFolder;
    }

    @Override
    public final void run() {
        // Runs on this thread, which keeps the database work off the UI thread.
        OperationResult result = NavItemList.loadItems(navItemList, useDefaultDirectories);
        // Posted whatever the result is, so the UI thread also sees a failed load.
        navItemList.runOnUiThread(new FolderLoadResultRunnable(this, result));
    }
}
