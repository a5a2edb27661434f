/*
 * Writes the given folder name, filter, item type, flight rule, detail and icao values to the nav
 * database off the UI thread. It opens a NavDatabase, runs NavItemList.updateItemsInDb with those
 * values and closes the database. The result is then posted to the UI thread as an
 * OpenDatabaseResultRunnable.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import geo.NavItemFilter;

public final class OpenDatabaseThread extends Thread {
    final NavItemList navItemList;
    final String folderName;
    final NavItemFilter filter;
    final int itemTypeSelect;
    final int flightRuleSelect;
    final int detail;
    final String icao;
    final ProgressDlg progressDlg;

    public OpenDatabaseThread(NavItemList navItemList, String folderName, NavItemFilter filter, int itemTypeSelect, int flightRuleSelect, int detail, String icao, ProgressDlg progressDlg) {
        super();
        this.navItemList = navItemList;
        this.folderName = folderName;
        this.filter = filter;
        this.itemTypeSelect = itemTypeSelect;
        this.flightRuleSelect = flightRuleSelect;
        this.detail = detail;
        this.icao = icao;
        this.progressDlg = progressDlg;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        OperationResult operationResult;
        NavDatabase navDatabase = new NavDatabase();
        // The database is closed only after updateItemsInDb has returned its result.
        if (navDatabase.open(this.navItemList, false)) {
            operationResult = NavItemList.updateItemsInDb(this.navItemList, navDatabase, this.folderName, this.filter, this.itemTypeSelect, this.flightRuleSelect, this.detail, this.icao);
            navDatabase.close();
        } else {
            // When opening fails, a result with code 2 and the opening error text is built. The
            // result runnable treats it as failure because it accepts only code 0.
            operationResult = new OperationResult(this.navItemList.getString(R.string.dialogs_DatabaseOpeningError), 2);
        }
        // The result is posted in both cases so the progress dialog is dismissed on either
        // outcome.
        this.navItemList.runOnUiThread(new OpenDatabaseResultRunnable(this, operationResult));
    }
}
