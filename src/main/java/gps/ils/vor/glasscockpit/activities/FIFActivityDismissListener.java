/*
 * Dismiss callback whose onAction body is empty, so dismissing the dialog triggers no further
 * work.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class FIFActivityDismissListener implements ActionListener2 {
    final FIFActivity activity;

    public FIFActivityDismissListener(FIFActivity activity) {
        this.activity = activity;
    }

    @Override public final void onAction() {
    }
}
