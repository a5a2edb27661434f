/*
 * Sets the shared AtomicBoolean to true when the action completes, so any code holding the same
 * flag instance sees the cancel request, across threads too.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CancelListener implements ActionCallback {

    final FIFActivity fifActivity;
    final AtomicBoolean cancel;

    public CancelListener(FIFActivity fifActivity, AtomicBoolean cancel) {
        this.fifActivity = fifActivity;
        this.cancel = cancel;
    }

    @Override
    public final void onDone() {
        cancel.set(true);
    }
}
