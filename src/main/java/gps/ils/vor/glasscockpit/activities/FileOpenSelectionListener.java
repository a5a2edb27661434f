/*
 * Turns a selected index range into a delete confirmation in FileOpenActivity, passing both the
 * start and end index to showDeleteConfirm.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class FileOpenSelectionListener implements RangeListener {
    final FileOpenActivity activity;

    public FileOpenSelectionListener(FileOpenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRangeChanged(int startIndex, int endIndex) {
        FileOpenActivity.showDeleteConfirm(activity, startIndex, endIndex);
    }
}
