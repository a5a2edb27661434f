/*
 * Runs an export of nav items off the UI thread: a NavItemExporter built over the adapter's
 * current items writes to directory and fileName in the given format. The OperationResult is then
 * handed back in an ExportDoneRunnable.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ExportNavItemsThread extends Thread {
    final NavItemList navItemList;
    final ProgressDlg progressDlg;
    final String directory;
    final String fileName;
    final int format;

    public ExportNavItemsThread(NavItemList navItemList, ProgressDlg progressDlg, String directory, String fileName, int format) {
        super();
        this.navItemList = navItemList;
        this.progressDlg = progressDlg;
        this.directory = directory;
        this.fileName = fileName;
        this.format = format;
    }

    @Override
    public final void run() {
        // The item chosen for export and the current folder from the list settings are read when
        // the thread runs, not when it is constructed.
        OperationResult exportToFile = new NavItemExporter(navItemList, progressDlg, NavItemList.getAdapter(navItemList).getNavItems()).exportToFile(directory, format, fileName, NavItemList.getItemToExport(navItemList), NavSettings.getCurrentDirectory(NavItemList.getSettings(navItemList)));
        // The result goes through runOnUiThread so the follow-up runs on the activity's main
        // thread.
        navItemList.runOnUiThread(new ExportDoneRunnable(this, exportToFile));
    }
}
