/*
 * Delivers a DatabaseOpenThread's loaded rows to the adapter on the UI thread, restoring the saved
 * scroll state and optionally scrolling to the selected row; failures show a toast.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Toast;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class LoadResultRunnable implements Runnable {

    final DatabaseOpenThread openThread;
    final OperationResult result;

    public LoadResultRunnable(final DatabaseOpenThread openThread, OperationResult result) {
        this.openThread = openThread;
        this.result = result;
    }

    @Override
    public final void run() {
        ProgressDlg.dismissSafely(openThread.progressDlg, openThread.logbookList);
        if(result.isSuccess()) {
            // Result data must be an ArrayList of LogbookItem; the thread's saved RecyclerView
            // state is handed over together with the items.
            LogbookList.getAdapter(openThread.logbookList).setItems((ArrayList<LogbookItem>) result.getData(), openThread.recyclerViewState );
            // Scrolls only after the items are set, and only when the thread asked for it.
            if(openThread.scrollToDisplayedTrack )
                LogbookList.scrollToSelected(openThread.logbookList);
        }
        else
            InfoDialogManager.showToast(Toast.LENGTH_LONG, openThread.logbookList, result.getMessage());
    }
}
