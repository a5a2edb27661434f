/*
 * Reports the outcome of OpenDatabaseThread on the UI side: it closes the thread's progress dialog
 * and shows a completion toast for code 0, or the result's message for any other code. The list
 * itself is not reloaded here.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class OpenDatabaseResultRunnable implements Runnable {
    final OpenDatabaseThread openDatabaseThread;
    final OperationResult result;

    public OpenDatabaseResultRunnable(OpenDatabaseThread openDatabaseThread, OperationResult result) {
        this.openDatabaseThread = openDatabaseThread;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ProgressDlg.dismissSafely(this.openDatabaseThread.progressDlg, this.openDatabaseThread.navItemList);
        OperationResult operationResult = this.result;
        if (operationResult.getCode().intValue() == 0) {
            InfoDialogManager.showToastResource(this.openDatabaseThread.navItemList, R.string.dialogs_ActionCompleted, Toast.LENGTH_LONG);
        } else {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this.openDatabaseThread.navItemList, operationResult.getMessage());
        }
    }
}
