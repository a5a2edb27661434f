package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.dialogs.DialogUtils;
import gps.ils.vor.glasscockpit.dialogs.ProgressDialog;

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
        ProgressDialog.dismissSafely(helper.progressDlg, helper.activity);
        if (!this.message.isEmpty()) {
            final int n = 1;
            DialogUtils.showToast(n, this.helper.activity, this.message);
        }
    }
}
