/*
 * Startup dialog callback whose onAction body is empty, so firing it has no effect on the helper
 * activity.
 */
package gps.ils.vor.glasscockpit.activities.helper;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class NoOpStartupDialogListener implements ActionCallback2 {
    final HelperActivity helperActivity;

    public NoOpStartupDialogListener(HelperActivity helperActivity) {
        this.helperActivity = helperActivity;
    }

    @Override
    public final void onAction() {
    }
}
