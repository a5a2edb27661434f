/*
 * Cancel callback whose onAction body is empty, so the event causes nothing beyond the dialog's
 * own handling.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class FIFActivityCancelListener implements ActionCallback2 {
    final FIFActivity activity;

    public FIFActivityCancelListener(FIFActivity activity) {
        this.activity = activity;
    }

    @Override public final void onAction() {
    }
}
