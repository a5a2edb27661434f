/*
 * On any result, the user text is ignored and shutdownApp is called on the held FIFActivity.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class FIFStateRefreshListener implements ResultCallback {
    final FIFActivity activity;

    public FIFStateRefreshListener(FIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String userText) {
        activity.shutdownApp();
    }
}
