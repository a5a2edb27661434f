package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.dialogs.DialogUtils;
import gps.ils.vor.glasscockpit.dialogs.ProgressDialog;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * UI-thread completion for LoadFileThread; shows a toast only on failure, and success is silent.
 */
public final class LoadFileDoneRunnable implements Runnable {
    final LoadFileThread loadThread;
    final OperationResult result;
    
    public LoadFileDoneRunnable(final LoadFileThread loadThread, final OperationResult result) {
        this.loadThread = loadThread;
        this.result = result;
    }
    
    @Override
    public final void run() {
        ProgressDialog.dismissSafely(this.loadThread.progressDlg, this.loadThread.vhfList);
        if (!this.result.isSuccess()) {
            final int n = 1;
            DialogUtils.showToast(n, this.loadThread.vhfList, this.result.getMessage());
        }
    }
}
