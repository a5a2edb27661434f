package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.DialogUtils;
import gps.ils.vor.glasscockpit.dialogs.ProgressDialog;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Shows the export result in the main thread.
 *
 *
 */
public final class ShowResultRunnable implements Runnable
{
    final ExportThread thread;
    final OperationResult result;

    public ShowResultRunnable(ExportThread thread, OperationResult result)
    {
        this.thread = thread;
        this.result = result;
    }

    @Override
    public void run()
    {
        // Dismiss first so the result toast is not hidden behind the progress dialog.
        ProgressDialog.dismissSafely(thread.progressDlg, thread.list);
        if (result.getCode() == 0)
            DialogUtils.showToastResource(thread.list, R.string.dialogs_OK, Toast.LENGTH_LONG);
        else
            DialogUtils.showToast(Toast.LENGTH_LONG, thread.list, result.getMessage());
        // -2 for the export selection means selected items were exported, so the selection is
        // cleared afterwards.
        if (thread.list.getExportSelected() == -2)
            thread.list.getAdapter().setAllSelected(false);  // Unselect
    }
}
