/*
 * Worker thread that opens the navigation database, adds one item's folders through
 * NavItemList.addDatabaseFolders, and closes the database again. Both exits end on the UI thread.
 * On an open failure the dialog is dismissed and a toast is posted; otherwise a
 * ProgressDismissRunnable is posted.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import geo.NavItem;

/**
 * Background thread that creates the folders of one item. The progress dialog is dismissed on every path.
 */
public final class CreatePdfFoldersThread extends Thread {
    final NavItemList navItemList;
    final ProgressDlg progressDialog;
    final NavItem navItem;

    public CreatePdfFoldersThread(NavItemList navItemList,
                             ProgressDlg progressDialog,
                             NavItem navItem) {
        this.navItemList = navItemList;
        this.progressDialog = progressDialog;
        this.navItem = navItem;
    }

    @Override
    public void run() {
        NavDatabase database = new NavDatabase();
        // If the database cannot be opened, the dialog is dismissed and an error toast is shown
        // instead of inserting.
        if (! database.open()) {
            ProgressDlg.dismissOnUiThread(progressDialog, navItemList);
            InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, navItemList,
                    navItemList.getString(R.string.dialogs_DatabaseOpeningError));
            // Returning here skips both addDatabaseFolders and close.
            return;
        }
        NavItemList.addDatabaseFolders(navItemList, database, navItem);
        // The database is closed before the dialog is dismissed, so the UI sees a finished write.
        database.close();
        // The runnable is given this thread so it can read the dialog and list from its fields.
        navItemList.runOnUiThread(new ProgressDismissRunnable(this));
    }
}
