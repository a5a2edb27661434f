/*
 * Handles a finished NavItemTask's OperationResult: it dismisses the task's progress dialog, then
 * on success sends the result data, cast to String, through AppUtils.sendFileAsText with the label
 * "Correction", and on failure shows the result message as a long toast.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ResultHandlerRunnable implements Runnable {
    final NavItemTask navItemTask;
    final OperationResult result;

    public ResultHandlerRunnable(NavItemTask task, OperationResult res) {
        this.navItemTask = task;
        this.result = res;
    }

    @Override
    public final void run() {
        NavItemTask task = this.navItemTask;
        // The dialog is closed before checking the result, so it closes whether the operation
        // succeeded or failed.
        ProgressDlg.dismissSafely(task.progressDlg, task.list);
        if (this.result.isSuccess()) {
            AppUtils.sendFileAsText(this.navItemTask.list, (String) this.result.getData(), "Correction");
        } else {
            InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, this.navItemTask.list, this.result.getMessage());
        }
    }
}
