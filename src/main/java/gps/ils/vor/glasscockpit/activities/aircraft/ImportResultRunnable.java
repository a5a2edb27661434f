/*
 * Runs on the UI thread after an import: it dismisses the progress dialog, then either reports the
 * imported count and refills the list adapter or shows the failure message.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

public final class ImportResultRunnable implements Runnable {
    final ImportThread importThread;
    final OperationResult finalResult;
    /**
     * Count of aircraft accepted from the file, shown in the success toast.
     */
    final int importedNum;

    public ImportResultRunnable(ImportThread importThread, OperationResult operationResult, int i) {
        this.importThread = importThread;
        this.finalResult = operationResult;
        this.importedNum = i;
    }

    public final void run() {
        // Dismissed first so the dialog closes on both the success and the failure path.
        ProgressDlg.dismissSafely(this.importThread.progressDialog, importThread.aircraftList);
        if (finalResult.isSuccess()) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, importThread.aircraftList, importThread.aircraftList.getString(R.string.dialogs_Imported) + " " + importedNum + " " + importThread.aircraftList.getString(R.string.dialogs_Items));
            // On success the data is the list reloaded by AircraftList.loadAircraft, which
            // replaces the adapter's items.
            AircraftList.getAdapter(importThread.aircraftList).setItems((ArrayList) finalResult.getData(), null);
            return;
        }
        // Covers both a failed import and a failed reload, since the reload result replaces the
        // import result.
        InfoDialogManager.showToast(Toast.LENGTH_LONG, importThread.aircraftList, finalResult.getMessage());
    }
}
