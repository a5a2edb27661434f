/*
 * Action callback with an empty onAction body, so a dialog that fires it starts no further work in
 * the helper activity.
 */
package gps.ils.vor.glasscockpit.activities.helper;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class NoOpDialogCloseListener implements ActionCallback2 {
    final HelperActivity helperActivity;

    public NoOpDialogCloseListener(HelperActivity helperActivity) {
        this.helperActivity = helperActivity;
    }

    @Override
    public final void onAction() {
    }
}
