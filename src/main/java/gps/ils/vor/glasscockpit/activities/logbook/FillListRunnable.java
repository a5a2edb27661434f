/*
 * Applies a RowMergeThread's list reload on the UI thread: it shows a message, closes the progress
 * dialog and refills or empties the adapter.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Toast;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class FillListRunnable implements Runnable {

    final RowMergeThread loadThread;
    final OperationResult result;
    final OperationResult fillListResult;

    public FillListRunnable(RowMergeThread loadThread, OperationResult result, OperationResult fillListResult) {
        this.loadThread = loadThread;
        this.result = result;
        this.fillListResult = fillListResult;
    }

    @Override
    public final void run() {
        // The message of result is shown whether or not the reload succeeded.
        InfoDialogManager.showToast(Toast.LENGTH_LONG, loadThread.logbookList, result.getMessage());
        ProgressDlg.dismissSafely(loadThread.progressDlg, loadThread.logbookList);
        // getData must hold an ArrayList of LogbookItem; the scroll state is captured from the
        // current RecyclerView and layout manager so the refilled list can keep its position,
        // while a failed reload clears the list instead.
        if(fillListResult.isSuccess())
            LogbookList.getAdapter(loadThread.logbookList).setItems((ArrayList<LogbookItem>) fillListResult.getData(), ScrollState.capture(LogbookList.getRecyclerView(loadThread.logbookList), LogbookList.getLayoutManager(loadThread.logbookList)));
        else
            LogbookList.getAdapter(loadThread.logbookList).clearItems();
    }
}
