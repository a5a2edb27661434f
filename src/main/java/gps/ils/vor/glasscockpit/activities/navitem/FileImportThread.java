package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Imports a file off the UI thread and hands the result back to the UI thread for display.
 */
public final class FileImportThread extends Thread
{
    final NavItemList list;
    final ProgressDlg progressDlg;

    public FileImportThread(NavItemList list, ProgressDlg progressDlg) {
        super();
        this.list = list;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run()
    {
        OperationResult result = NavItemList.validateSelection(list);
        // The result handler touches views, so it must run on the UI thread rather than here.
        list.runOnUiThread(new ActionHandler(this, result));
    }
}
