/*
 * Runs on the UI thread after VhfListLoaderThread finishes. It dismisses the loader's progress
 * dialog and shows a long toast only when the result failed. It then refreshes the list adapter
 * and the selection toolbar.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

// Called when deletion is finished
//
public final class VhfListUpdateTask implements Runnable {
    final VhfListLoaderThread loaderThread;
    final OperationResult result;

    public VhfListUpdateTask(VhfListLoaderThread loaderThread, OperationResult result) {
        super();
        this.loaderThread = loaderThread;
        this.result = result;
    }

    @Override
    public final void run() {
        ProgressDlg.dismissSafely(loaderThread.progressDlg, loaderThread.list);

        if (!result.isSuccess())
            InfoDialogManager.showToast(Toast.LENGTH_LONG, loaderThread.list, result.getMessage());

        // Refresh the adapter
        VhfList.getAdapter(loaderThread.list).notifyDataSetChanged();

        // The toolbar is updated on success and failure alike, using the selected count read after
        // the adapter refresh.
        VhfList.updateSelectionLayout(loaderThread.list, VhfList.getAdapter(loaderThread.list).getSelectedCount());
    }
}
