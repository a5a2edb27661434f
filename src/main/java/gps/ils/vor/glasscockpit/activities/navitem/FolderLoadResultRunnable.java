/*
 * Applies the result of a folder load on the UI side. After closing the progress dialog it either
 * shows the error or installs the loaded items in NavItemList and the adapter, then picks a scroll
 * position. It then honours two one-shot scroll requests kept in NavSettings and refreshes the
 * folder title and button layout. Both requests are consumed here, so each takes effect after a
 * single successful load.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Toast;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

import geo.NavItem;

public final class FolderLoadResultRunnable implements Runnable {
    final NavItemFolderLoaderThread folderLoaderThread;
    final OperationResult result;

    public FolderLoadResultRunnable(NavItemFolderLoaderThread navItemFolderLoaderThread, OperationResult operationResult) {
        this.folderLoaderThread = navItemFolderLoaderThread;
        this.result = operationResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ProgressDlg.dismissSafely(this.folderLoaderThread.progressDlg, this.folderLoaderThread.navItemList);
        // Any non-zero code counts as failure: the toast shows the result's message and the items
        // already shown stay in the adapter.
        if (this.result.getCode().intValue() != 0) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this.folderLoaderThread.navItemList, this.result.getMessage());
            return;
        }
        // The loaded list is stored first so that the adapter and the folder search below read the
        // same list.
        NavItemList.setDatabaseNavItemList(this.folderLoaderThread.navItemList, (ArrayList) this.result.getData());
        ScrollState scrollState = null;
        // A saved view state takes priority. With no saved state and no previous folder, setItems
        // gets a null state. Otherwise the previous folder's row is placed at the top of the view.
        if (this.folderLoaderThread.recyclerViewState != null || AppUtils.isNullOrEmpty(this.folderLoaderThread.prevFolder)) {
            NavItemList.getAdapter(this.folderLoaderThread.navItemList).setItems(NavItemList.getDatabaseNavItemList(this.folderLoaderThread.navItemList), this.folderLoaderThread.recyclerViewState);
        } else {
            NavItemAdapter navAdapter = NavItemList.getAdapter(this.folderLoaderThread.navItemList);
            ArrayList navItems = NavItemList.getDatabaseNavItemList(this.folderLoaderThread.navItemList);
            ArrayList searchItems = NavItemList.getDatabaseNavItemList(this.folderLoaderThread.navItemList);
            String prevFolder = this.folderLoaderThread.prevFolder;
            int size = searchItems.size();
            int i = 0;
            // Scroll back to the folder that was open before
            while (true) {
                if (i >= size) {
                    break;
                } else if (((NavItem) searchItems.get(i)).name.equalsIgnoreCase(prevFolder)) {
                    ScrollState scrollState2 = new ScrollState();
                    scrollState2.firstItemPos = i;
                    scrollState2.firstItemOffset = 0;
                    scrollState = scrollState2;
                    break;
                } else {
                    i++;
                }
            }
            navAdapter.setItems(navItems, scrollState);
        }
        // The scroll-to-Nav1 flag is cleared before scrolling so the request fires only once.
        if (NavSettings.isScrollToNav1(NavItemList.getSettings(this.folderLoaderThread.navItemList))) {
            NavSettings.clearScrollToNav1(NavItemList.getSettings(this.folderLoaderThread.navItemList));
            NavItemList.getAdapter(this.folderLoaderThread.navItemList).scrollToCurrentNav();
        }
        // A negative item id means no pending request. A valid id is scrolled to and then reset;
        // this runs after the Nav1 scroll when both are set.
        if (NavSettings.getScrollToItemId(NavItemList.getSettings(this.folderLoaderThread.navItemList)) >= 0) {
            NavItemList.getAdapter(this.folderLoaderThread.navItemList).scrollToItemId(NavSettings.getScrollToItemId(NavItemList.getSettings(this.folderLoaderThread.navItemList)));
            NavSettings.resetScrollToItemId(NavItemList.getSettings(this.folderLoaderThread.navItemList));
        }
        ((TextView) this.folderLoaderThread.navItemList.findViewById(R.id.directory)).setText(NavItemList.getSettings(this.folderLoaderThread.navItemList).getTitle(this.folderLoaderThread.navItemList));
        this.folderLoaderThread.navItemList.updateButtonLayout(0);
    }
}
