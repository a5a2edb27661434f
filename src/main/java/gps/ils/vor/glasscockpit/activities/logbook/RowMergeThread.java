/*
 * Worker thread that merges logbook rows around one position and then hands the outcome to the UI
 * thread. On success a MergedRowsRunnable gets the ListChangeState carried by the result. On
 * failure the whole list is reloaded here, still off the UI thread, and FillListRunnable gets both
 * results. Both runnables receive this thread, so they can read its fields.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Tries to merge rows at the position first. It falls back to a full reload only when the merge
 * fails.
 */
public final class RowMergeThread extends Thread {

    final LogbookList logbookList;
    final int position;
    /**
     * Kept as a field so code holding this thread can reach the dialog; run itself never uses it.
     */
    final ProgressDlg progressDlg;

    public RowMergeThread(final LogbookList logbookList, final int position, final ProgressDlg progressDlg) {
        super();
        this.logbookList = logbookList;
        this.position = position;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        // Perform row merging in a background thread
        final OperationResult result = LogbookList.mergeRows(logbookList, position);
        if(result.isSuccess()) {
            // If rows were merged, we only remove one item from the adapter to show result
            final ListChangeState mergedRowsResult = (ListChangeState) result.getData();
            // The cast assumes a successful merge always carries a ListChangeState as its data;
            // any other type throws ClassCastException here on the worker thread.
            logbookList.runOnUiThread(new MergedRowsRunnable(this, mergedRowsResult));
        }
        else {
            // Perform background loading
            final OperationResult fillListResult = LogbookList.loadEntries(logbookList);
            // The failed merge result is passed on so its message can still be shown next to the
            // reloaded list.
            logbookList.runOnUiThread(new FillListRunnable(this, result, fillListResult));
        }
    }
}
