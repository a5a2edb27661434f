/*
 * Runs on the UI thread when ExportThread finishes: closes its progress dialog, reports the
 * outcome, and clears every selection when the export mode is -2.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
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
        ProgressDlg.dismissSafely(thread.progressDialog, thread.aircraftList);
        // Code 0 shows the OK toast; any other code shows the result message.
        if (result.getCode() == 0)
            InfoDialogManager.showToastResource(thread.aircraftList, R.string.dialogs_OK, Toast.LENGTH_LONG);
        else
            InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.aircraftList, result.getMessage());
        // Selections are cleared only when AircraftList.getExportSelected returns -2.
        if (AircraftList.getExportSelected(thread.aircraftList) == -2)
            AircraftList.getAdapter(thread.aircraftList).setAllSelected(false);  // Unselect
    }
}
