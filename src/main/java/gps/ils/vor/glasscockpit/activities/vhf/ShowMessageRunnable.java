package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Closes the helper's progress dialog and shows a toast when the message is non-empty; an empty
 * message means nothing to report.
 */
public final class ShowMessageRunnable implements Runnable {
    final AircraftEditHelper helper;
    final String message;

    public ShowMessageRunnable(final AircraftEditHelper helper, final String message) {
        this.helper = helper;
        this.message = message;
    }

    @Override
    public final void run() {
        final AircraftEditHelper helper = this.helper;
        ProgressDlg.dismissSafely(helper.progressDlg, helper.activity);
        if (!this.message.isEmpty()) {
            final int n = 1;
            InfoDialogManager.showToast(n, this.helper.activity, this.message);
        }
    }
}
