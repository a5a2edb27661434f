/*
 * Finishes a pilot export on the UI thread. It closes the progress dialog, then shows a long toast
 * with the OK string for code 0 or with the result's message for any other code.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Zavrsi export pilotov.
 */
public final class ExportResultRunnable implements Runnable {
    final ExportThread thread;
    final OperationResult result;

    public ExportResultRunnable(ExportThread thread, OperationResult result) {
        this.thread = thread;
        this.result = result;
    }

    @Override
    public void run() {
        ProgressDlg.dismissSafely(thread.progressDlg, thread.pilotList);

        if (result.getCode() == 0)
            InfoDialogManager.showToastResource(thread.pilotList, R.string.dialogs_OK, Toast.LENGTH_LONG);
        else
            InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.pilotList, result.getMessage());

        // When the export-selected value is -2, the adapter selection is cleared after the export
        // whether it succeeded or not.
        if (PilotList.getExportSelected(thread.pilotList) == -2)
            PilotList.getAdapter(thread.pilotList).setAllSelected(false);
    }
}
