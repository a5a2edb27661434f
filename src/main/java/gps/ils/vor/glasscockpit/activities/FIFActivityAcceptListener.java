/*
 * Result callback that ignores the result string and, for any value, dismisses the activity's
 * route map edit dialog.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class FIFActivityAcceptListener implements ResultCallback {
    final FIFActivity activity;

    public FIFActivityAcceptListener(FIFActivity activity) {
        this.activity = activity;
    }

    @Override public final void onResult(final String result) {
        FIFActivity.dismissRouteMapEditDlg(activity);
    }
}
