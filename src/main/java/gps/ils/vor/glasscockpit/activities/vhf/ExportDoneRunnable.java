/*
 * Runs on the UI thread after ExportThread finishes. It closes the export progress dialog, then
 * shows one long toast: the exported message on success, or the failure text carried in the
 * result.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.content.Context;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ExportDoneRunnable implements Runnable {
    final ExportThread exportThread;
    final OperationResult result;
    
    public ExportDoneRunnable(final ExportThread exportThread, final OperationResult result) {
        this.exportThread = exportThread;
        this.result = result;
    }
    
    @Override
    public final void run() {
        // The dialog is dismissed before either toast, so it closes whether the export succeeded
        // or failed.
        ProgressDlg.dismissSafely(this.exportThread.progressDlg, this.exportThread.vhfList);
        if (this.result.isSuccess()) {
            final Context context = this.exportThread.vhfList;
            InfoDialogManager.showToast(Toast.LENGTH_LONG, context, context.getString(R.string.dialogs_Exported));
            // Returning here keeps the failure toast below from also being shown.
            return;
        }
        InfoDialogManager.showToast(Toast.LENGTH_LONG, this.exportThread.vhfList, this.result.getMessage());
    }
}
