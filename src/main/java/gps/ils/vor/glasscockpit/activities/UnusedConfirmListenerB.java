/*
 * Implements ActionCallback2 for an FIFActivity with an empty onAction, so the callback performs
 * no work.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class UnusedConfirmListenerB implements ActionCallback2 {
    final FIFActivity activity;

    public UnusedConfirmListenerB(FIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
    }
}
