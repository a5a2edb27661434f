/*
 * Runs on the UI thread after a nav item export finishes. It closes the progress dialog, then
 * confirms success with a long toast or shows the failure message carried in the result.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Toast;
import android.content.Context;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ExportDoneRunnable implements Runnable
{
    final ExportNavItemsThread exportThread;
    final OperationResult result;

    public ExportDoneRunnable(ExportNavItemsThread exportThread, OperationResult result) {
        this.exportThread = exportThread;
        this.result = result;
    }

    @Override
    public final void run()
    {
        ExportNavItemsThread thread = exportThread;
        ProgressDlg.dismissSafely(thread.progressDlg, thread.navItemList);
        // Code 0 means success; any other code shows result.getMessage() instead.
        if (result.getCode().intValue() == 0)
        {
            // When the list's item-to-export value is -2, the adapter selection is cleared so the
            // rows no longer show as selected after the export.
            if (NavItemList.getItemToExport(exportThread.navItemList) == -2)
                NavItemList.getAdapter(exportThread.navItemList).clearSelection();
            Context context = exportThread.navItemList;
            InfoDialogManager.showToast(Toast.LENGTH_LONG, context, context.getString(R.string.dialogs_Exported));
        }
        else
        {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, exportThread.navItemList, result.getMessage());
        }
    }
}
