/*
 * Runs an import of a nav item file off the UI thread: a NavItemExporter built over the adapter's
 * current items reads directory and fileName into the current folder from the list settings. The
 * OperationResult is posted back to the UI thread as an ImportResultRunnable.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ImportNavItemsThread extends Thread {
    final NavItemList navItemList;
    final ProgressDlg progressDlg;
    final String directory;
    final String fileName;
    final boolean overwrite;

    public ImportNavItemsThread(NavItemList navItemList, ProgressDlg progressDlg, String directory, String fileName, boolean overwrite) {
        super();
        this.navItemList = navItemList;
        this.progressDlg = progressDlg;
        this.directory = directory;
        this.fileName = fileName;
        this.overwrite = overwrite;
    }

    @Override
    public final void run() {
        // The overwrite flag is passed through unchanged to importFile.
        OperationResult importFile = new NavItemExporter(navItemList, progressDlg, NavItemList.getAdapter(navItemList).getNavItems()).importFile(directory, fileName, NavSettings.getCurrentDirectory(NavItemList.getSettings(navItemList)), overwrite);
        navItemList.runOnUiThread(new ImportResultRunnable(this, importFile));
    }
}
