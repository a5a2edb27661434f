/*
 * Worker thread that opens the database read-only, queries it with the filter, fills a local list
 * from the cursor and sorts it. It then posts a runnable that shows the list. The list and the
 * open flag are final locals, so the anonymous runnable can capture them.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Toast;
import android.database.Cursor;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import geo.NavItemFilter;

/**
 * Loads the items matching a filter (nearest search: mode 1, sorted by distance from the filter
 * position; text search: mode 2, sorted by name) in the background and shows them in the list.
 */
public final class LoadNavItemsThread extends Thread {
    final NavItemList navItemList;
    final boolean useDefaultDirectories;
    final NavItemFilter param;
    final int mode;
    final ProgressDlg progressDlg;

    public LoadNavItemsThread(NavItemList navItemList, boolean useDefaultDirectories, NavItemFilter param, int mode, ProgressDlg progressDlg) {
        this.navItemList = navItemList;
        this.useDefaultDirectories = useDefaultDirectories;
        this.param = param;
        this.mode = mode;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        // Built on this thread and handed to the adapter only inside the posted runnable, so the
        // adapter never sees a half-filled list.
        final ArrayList navItems = new ArrayList();
        NavDatabase nd = new NavDatabase();
        // The open result is kept so the UI step can choose between an error toast and showing the
        // items.
        final boolean opened = nd.openReadOnly();
        if (opened) {
            Cursor c = nd.query(param);
            if (c != null) {
                try {
                    navItemList.fillListFromCursor(nd, navItems, c, useDefaultDirectories);
                } finally {
                    c.close();
                }
            }
            nd.close();
            // Sorting happens only when the database opened. Any mode other than 1 takes the
            // second branch, which passes -1E06F for both coordinates and 0 as the last argument.
            if (mode == 1)
                navItemList.sortList(navItems, param.latitude, param.longitude, 1);
            else
                navItemList.sortList(navItems, -1E06F, -1E06F, 0);
        }
        navItemList.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed before the open check, so it closes on both paths.
                ProgressDlg.dismissSafely(progressDlg, navItemList);
                if (!opened) {
                    InfoDialogManager.showToastResource(navItemList, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
                    return;
                }
                // If the cursor was null the database still opened, so an empty list is set rather
                // than a toast shown.
                NavItemList.getAdapter(navItemList).setItems(navItems, null);
                navItemList.refreshSelectionLayout();
            }
        });
    }
}
