/*
 * Runs on the UI thread after LoadFileThread. It always dismisses the progress dialog, and shows a
 * long toast with the result's message only when the operation failed; success shows nothing.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class LoadFileDoneRunnable implements Runnable {
    final LoadFileThread loadThread;
    final OperationResult result;
    
    public LoadFileDoneRunnable(final LoadFileThread loadThread, final OperationResult result) {
        this.loadThread = loadThread;
        this.result = result;
    }
    
    @Override
    public final void run() {
        ProgressDlg.dismissSafely(this.loadThread.progressDlg, this.loadThread.vhfList);
        if (!this.result.isSuccess()) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this.loadThread.vhfList, this.result.getMessage());
        }
    }
}
