/*
 * Runs on the UI thread, posted by FetchThread after loadNotams returns. It dismisses the progress
 * dialog first, then either shows the error message as a long toast or puts the downloaded list
 * into the list adapter and logs its size. In both cases it then refreshes the selection controls
 * and the filter button.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.widget.Toast;
import android.util.Log;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

/**
 * After download completed, to show the result
 */
public final class ShowResultRunnable implements Runnable {
    final FetchThread fetchThread;
    final OperationResult result;

    public ShowResultRunnable(FetchThread argFetchThread, OperationResult argResult) {
        this.fetchThread = argFetchThread;
        this.result = argResult;
    }

    @Override
    public final void run() {
        // cancel download progress dialog
        ProgressDlg.dismissSafely(fetchThread.progressDlg, fetchThread.activity);

        // process result
        if (result.getCode() != OperationResult.OK) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, fetchThread.activity, result.getMessage());
        }
        else {
            // On success the result data must be an ArrayList, or the cast throws.
            ArrayList list = (ArrayList) result.getData();
            NotamFaaListActivity.getAdapter(fetchThread.activity).setItems(list, null);
            Log.i("AAA", "NOTAM num = " + list.size());
        }
        // This also runs after an error, when the adapter still holds its earlier items.
        fetchThread.activity.setSelectionVisible(NotamFaaListActivity.getAdapter(fetchThread.activity).getSelectedCount());
        NotamFaaListActivity.updateFilterButton(fetchThread.activity);
    }
}
