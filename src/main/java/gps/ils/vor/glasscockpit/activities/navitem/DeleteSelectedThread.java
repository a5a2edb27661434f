/*
 * Worker thread around NavItemList.deleteSelected. It runs the delete here and posts a
 * DeleteSelectedResultRunnable that carries this thread and the OperationResult.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Deletes the selected items off the UI thread and hands the result back to the UI thread for
 * display.
 */
public final class DeleteSelectedThread extends Thread
{
    final NavItemList list;
    /**
     * Read later by DeleteSelectedResultRunnable, which dismisses it through this thread's field.
     */
    final ProgressDlg progressDlg;

    public DeleteSelectedThread(NavItemList list, ProgressDlg progressDlg) {
        super();
        this.list = list;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run()
    {
        OperationResult result = NavItemList.deleteSelected(list);
        // The result handler touches views, so it must run on the UI thread rather than here.
        list.runOnUiThread(new DeleteSelectedResultRunnable(this, result));
    }
}
