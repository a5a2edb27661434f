package gps.ils.vor.glasscockpit.activities.airspace;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * A {@link Runnable} that is posted to the UI thread by {@link ExportThread}
 * once the airspace export has finished — either successfully or with an
 * error.
 *
 * <p>When it executes it:
 * <ol>
 *   <li>Dismisses the {@link gps.ils.vor.glasscockpit.dialogs.ProgressDlg}.</li>
 *   <li>If the operation succeeded, shows an "Exported" toast.</li>
 *   <li>If the operation failed, shows a toast with the error message
 *       returned by {@link OperationResult#getMessage()}.</li>
 * </ol>
 */
public final class ExportFinishedRunnable implements Runnable {

    /** Reference to the {@link ExportThread} for accessing the activity and dialog. */
    final ExportThread exportThread;

    /** The {@link OperationResult} indicating success or failure. */
    final OperationResult result;

    /**
     * Creates a finish notification runnable.
     *
     * @param thread The export thread that completed.
     * @param result The result of the export.
     */
    public ExportFinishedRunnable(ExportThread thread, OperationResult result) {
        exportThread = thread;
        this.result = result;
    }

    /**
     * Runs on the UI thread, so the dialog and the toasts may touch views directly; the dialog is
     * dismissed before any toast so the user is unblocked either way.
     */
    @Override
    public void run() {
        // Unblock the user
        ProgressDlg.dismissSafely(exportThread.progressDlg,
                exportThread.airspaceList);
        // A failed export reports the message carried by the result, so the text shown depends
        // entirely on what the export thread or the exporter put into it.
        if (result.isSuccess())
            InfoDialogManager.showToast(Toast.LENGTH_LONG, exportThread.airspaceList,
                    exportThread.airspaceList.getString(R.string.dialogs_Exported));
        else
            InfoDialogManager.showToast(Toast.LENGTH_LONG, exportThread.airspaceList,
                    result.getMessage());
    }
}
