/*
 * Started by LogbookList.showSummary along with the progress dialog it shows. Sums the list rows,
 * all of them or only the selected ones, through LogbookList.loadFlightTotals, then posts the
 * OperationResult to LogbookLoadUiRunnable on the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Computes flight totals off the UI thread and hands the result back through
 * LogbookLoadUiRunnable.
 */
public final class FlightTotalsLoadThread extends Thread {
    final LogbookList logbookList;
    /**
     * True limits the totals to rows marked selected; false sums every row the licence check lets
     * through.
     */
    final boolean isSelected;
    final ProgressDlg progressDialog;

    public FlightTotalsLoadThread(LogbookList logbookList, boolean isSelected, ProgressDlg progressDialog) {
        this.logbookList = logbookList;
        this.isSelected = isSelected;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        OperationResult result = LogbookList.loadFlightTotals(logbookList, isSelected);
        // Dialog and view work must happen on the UI thread, hence the hand-off.
        logbookList.runOnUiThread(new LogbookLoadUiRunnable(this, result));
    }
}
