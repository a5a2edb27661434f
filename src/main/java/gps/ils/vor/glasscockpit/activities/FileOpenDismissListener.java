/*
 * Dismiss callback whose onAction body is empty, so closing the dialog changes nothing in the file
 * list.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class FileOpenDismissListener implements ActionCallback2 {
    final FileOpenActivity activity;

    public FileOpenDismissListener(FileOpenActivity activity) {
        this.activity = activity;
    }

    @Override public final void onAction() {
    }
}
