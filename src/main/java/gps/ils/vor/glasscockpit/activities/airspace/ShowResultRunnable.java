/*
 * Applies the outcome of an AirspaceItemsLoadThread on the UI side. It closes the progress dialog,
 * then either shows the error or installs the loaded rows, and in both cases refreshes the screen
 * around the list. The load thread supplies the dialog, the target AirspaceList and the saved
 * scroll state.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

public final class ShowResultRunnable implements Runnable {
    final AirspaceItemsLoadThread loadThread;
    final OperationResult result;

    public ShowResultRunnable(AirspaceItemsLoadThread loadThread, OperationResult result) {
        this.loadThread = loadThread;
        this.result = result;
    }

    @Override
    public final void run() {
        ProgressDlg progressDlg = this.loadThread.progressDlg;
        AirspaceList airspaceList = this.loadThread.airspaceList;
        ProgressDlg.dismissSafely(progressDlg, airspaceList);
        int code = this.result.getCode();
        // A non-zero code marks an error: a long toast shows its message, and the rows already in
        // the adapter stay in place.
        if (code != 0) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this.loadThread.airspaceList, this.result.getMessage());
        } else {
            // On success the result data is the new row list, which is applied together with the
            // thread's saved scroll state.
            ArrayList items = (ArrayList) this.result.getData();
            AirspaceList.getAdapter(this.loadThread.airspaceList).setItems(items, this.loadThread.recyclerViewState);
        }

        AirspaceList.updateDirectoryInfo(this.loadThread.airspaceList);
        this.loadThread.airspaceList.updateGoBackButton();
        AirspaceList list = this.loadThread.airspaceList;
        list.runOnUiThread(new HideKeyboardRunnable(list));
        list = this.loadThread.airspaceList;
        int scrollToPos = list.scrollToPos;
        // A pending position above zero is scrolled to once and then reset to -1, so later loads
        // skip it.
        if (scrollToPos > 0) {
            AirspaceList.scrollToItem(list, scrollToPos);
            this.loadThread.airspaceList.scrollToPos = -1;
        }

        AirspaceList selectionList = this.loadThread.airspaceList;
        // The selected count is taken last, from whichever rows the adapter now holds.
        AirspaceList.updateSelectionLayout(selectionList, AirspaceList.getAdapter(selectionList).countSelected());
    }
}
