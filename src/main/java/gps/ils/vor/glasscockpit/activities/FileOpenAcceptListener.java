/*
 * Confirmation callback for deleting one file in the file list; the position is fixed when it is
 * built and the result string is ignored.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class FileOpenAcceptListener implements ResultCallback {
    final FileOpenActivity activity;
    final int pos;

    public FileOpenAcceptListener(FileOpenActivity activity, int pos) {
        this.activity = activity;
        this.pos = pos;
    }

    @Override public final void onResult(final String result) {
        // pos must still index the same entry when the user confirms, or a different file is
        // deleted.
        FileOpenActivity.deleteFileAt(activity, pos);
    }
}
