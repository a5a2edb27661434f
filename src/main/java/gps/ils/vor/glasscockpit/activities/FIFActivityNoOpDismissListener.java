/*
 * Dismiss callback whose onAction body is empty, so the event has no effect on the activity.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class FIFActivityNoOpDismissListener implements ActionCallback2 {
    final FIFActivity activity;

    public FIFActivityNoOpDismissListener(FIFActivity activity) {
        this.activity = activity;
    }

    @Override public final void onAction() {
    }
}
