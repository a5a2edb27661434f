/*
 * UI-thread completion step of PilotLoadThread. It dismisses the progress dialog, then either
 * shows the error message as a long toast or gives the loaded rows to the adapter.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.widget.Toast;
import java.util.ArrayList;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class PilotLoadResultRunnable implements Runnable {
    final PilotLoadThread thread;
    final OperationResult result;
    public PilotLoadResultRunnable(PilotLoadThread thread, OperationResult result) {
        this.thread = thread;
        this.result = result;
    }
    @Override
    public final void run() {
        ProgressDlg.dismissSafely(thread.progressDlg, thread.pilotList);
        if (result.getCode().intValue() != 0)
            InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.pilotList, result.getMessage());
        else {
            // On code 0 the data is cast to a raw ArrayList and handed over unchanged, with null
            // as the second argument.
            ArrayList items = (ArrayList) result.getData();
            PilotList.getAdapter(thread.pilotList).setItemsAndScroll(items, null);
        }
    }
}
