/*
 * An ActionCallback2 holding a FileOpenActivity; its onAction body is empty, so firing it does not
 * change the activity.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class UnusedFileOpenConfirmListener implements ActionCallback2 {
    final FileOpenActivity activity;

    public UnusedFileOpenConfirmListener(FileOpenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
    }
}
