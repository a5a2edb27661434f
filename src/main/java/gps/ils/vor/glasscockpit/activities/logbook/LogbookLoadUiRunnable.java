/*
 * Builds the summary dialog from the FlightTotals data, the current pilot name and surname
 * filters, and the hide-UI flag.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Toast;

import aircraft.FlightTotals;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.LogbookSummaryDialog;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Runs on the UI thread after FlightTotalsLoadThread finishes, closing its progress dialog and showing
 * either the totals summary or the failure message.
 */
public final class LogbookLoadUiRunnable implements Runnable {
    final FlightTotalsLoadThread loadThread;
    final OperationResult result;

    public LogbookLoadUiRunnable(FlightTotalsLoadThread loadThread, OperationResult result) {
        this.loadThread = loadThread;
        this.result = result;
    }

    @Override
    public final void run() {
        ProgressDlg.dismissSafely(loadThread.progressDialog, loadThread.logbookList);
        if (result.isSuccess()) {
            // On success the result data must be a FlightTotals, or this cast throws.
            LogbookSummaryDialog summaryDialog = new LogbookSummaryDialog(loadThread.logbookList, (FlightTotals) result.getData(), LogbookList.getPilotNameFilter(loadThread.logbookList), LogbookList.getPilotSurnameFilter(loadThread.logbookList), LogbookList.isHideUi(loadThread.logbookList));
            // Showing a dialog on a finishing activity can leak its window or fail with a
            // bad-token error. In that case the dialog is built but never shown.
            if (!loadThread.logbookList.isFinishing()) {
                summaryDialog.show();
            }
        } else {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, loadThread.logbookList, result.getMessage());
        }
    }
}
