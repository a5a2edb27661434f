/*
 * Runs on the UI thread with the outcome of the load thread. It first dismisses the progress
 * dialog. It then either shows the error as a long toast, leaving the current rows, or installs
 * the loaded list with the thread's saved scroll state. In both cases the directory info, back
 * button and selection bar are refreshed, and keyboard hiding is posted.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

public final class VhfListLoadResultRunnable implements Runnable {
    final VhfListLoadThread loadThread;
    final OperationResult result;

    public VhfListLoadResultRunnable(
            VhfListLoadThread loadThread,
            OperationResult result) {
        this.loadThread = loadThread;
        this.result = result;
    }

    @Override
    public void run() {
        ProgressDlg.dismissSafely(loadThread.progressDlg, loadThread.vhfList);
        // Displaying errors from loading the items
        String errMsg;
        if (result.getCode() != OperationResult.OK) {
            errMsg = result.getMessage();
            InfoDialogManager.showToast(Toast.LENGTH_LONG, loadThread.vhfList, errMsg);
        } else {
            // This cast is unchecked, so with an OK code the result data must be an ArrayList of
            // VhfListItem.
            ArrayList<VhfListItem> items = (ArrayList<VhfListItem>) result.getData();
            VhfList.getAdapter(loadThread.vhfList).setItems(items, loadThread.scrollState);
        }
        VhfList.updateDirectoryInfo(loadThread.vhfList);
        loadThread.vhfList.updateGoBackButton();
        loadThread.vhfList.runOnUiThread(new HideKeyboardRunnable(loadThread.vhfList));
        VhfList.updateSelectionLayout(loadThread.vhfList,
                VhfList.getAdapter(loadThread.vhfList).getSelectedCount());
    }
}
