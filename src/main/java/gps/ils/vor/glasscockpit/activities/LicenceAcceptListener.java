/*
 * Result callback that ignores the result string and resets the activity's current route whenever
 * the dialog reports a result.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class LicenceAcceptListener implements ResultCallback {
    final FIFActivity activity;

    public LicenceAcceptListener(FIFActivity activity) {
        this.activity = activity;
    }

    @Override public final void onResult(final String result) {
        activity.resetRoute();
    }
}
