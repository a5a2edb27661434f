/*
 * Finishes a background save or update on the UI thread. It dismisses the progress dialog and
 * shows the message as a toast when it is non-empty. When the reload succeeded, it replaces the
 * adapter's rows with the loaded list.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

public final class FillListRunnable implements Runnable {
    final VhfList vhfList;
    final ProgressDlg progressDlg;
    final String message;
    final OperationResult fillListBoxResult;
    
    public FillListRunnable(final VhfList vhfList, final ProgressDlg progressDlg, final String message, final OperationResult fillListBoxResult) {
        this.vhfList = vhfList;
        this.progressDlg = progressDlg;
        this.message = message;
        this.fillListBoxResult = fillListBoxResult;
    }
    
    @Override
    public final void run() {
        ProgressDlg.dismissSafely(this.progressDlg, this.vhfList);
        // An empty message is how SaveVhfThread and UpdateVhfThread signal success, so nothing is
        // shown in that case.
        if (!this.message.isEmpty()) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this.vhfList, this.message);
        }
        if (this.fillListBoxResult.isSuccess()) {
            final ArrayList list = (ArrayList)this.fillListBoxResult.getData();
            // The scroll state is captured from the current view before setItems swaps the rows,
            // so the position from before the swap is passed along with the new list.
            final ScrollState capture = ScrollState.capture(VhfList.getRecyclerView(this.vhfList), VhfList.getLayoutManager(this.vhfList));
            VhfList.getAdapter(this.vhfList).setItems(list, capture);
        }
    }
}
