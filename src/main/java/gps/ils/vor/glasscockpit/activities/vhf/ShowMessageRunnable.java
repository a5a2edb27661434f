/*
 * Runs on the UI thread for VhfImportThread. It dismisses that thread's progress dialog, then
 * shows the message as a long toast unless it is empty; an empty message only closes the dialog.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class ShowMessageRunnable implements Runnable {
    final VhfImportThread helper;
    final String message;

    public ShowMessageRunnable(final VhfImportThread helper, final String message) {
        this.helper = helper;
        this.message = message;
    }

    @Override
    public final void run() {
        final VhfImportThread helper = this.helper;
        ProgressDlg.dismissSafely(helper.progressDlg, helper.vhfList);
        if (!this.message.isEmpty()) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this.helper.vhfList, this.message);
        }
    }
}
