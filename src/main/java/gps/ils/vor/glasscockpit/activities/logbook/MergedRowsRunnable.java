/*
 * Completes a row merge on the UI thread by closing the progress dialog and applying the merge to
 * the adapter.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class MergedRowsRunnable implements Runnable {

    final RowMergeThread loadThread;
    final ListChangeState mergedRowsResult;

    public MergedRowsRunnable(RowMergeThread loadThread, ListChangeState mergedRowsResult) {
        this.loadThread = loadThread;
        this.mergedRowsResult = mergedRowsResult;
    }

    @Override
    public final void run() {
        ProgressDlg.dismissSafely(loadThread.progressDlg, loadThread.logbookList);

        final LogbookAdapter adapter = LogbookList.getAdapter(loadThread.logbookList);
        // Passes both the removed row's position and the changed row's position from the merge
        // result.
        adapter.removeItem(mergedRowsResult.removedPos, mergedRowsResult.changedPos);
    }
}
