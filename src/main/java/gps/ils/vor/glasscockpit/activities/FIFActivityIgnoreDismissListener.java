/*
 * Dismiss callback whose onAction body is empty, so the event changes no state in the activity.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class FIFActivityIgnoreDismissListener implements ActionCallback2 {
    final FIFActivity activity;

    public FIFActivityIgnoreDismissListener(FIFActivity activity) {
        this.activity = activity;
    }

    @Override public final void onAction() {
    }
}
