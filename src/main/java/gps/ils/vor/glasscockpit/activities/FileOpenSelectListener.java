/*
 * Maps the chosen list index to a file suffix type and applies it as the file filter.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class FileOpenSelectListener implements RangeListener {
    final FileOpenActivity activity;

    public FileOpenSelectListener(FileOpenActivity activity) {
        this.activity = activity;
    }

    @Override public final void onRangeChanged(int index, int count) {
        // The index must lie inside the suffix array the activity returns; an index outside it
        // throws ArrayIndexOutOfBoundsException.
        final int[] suffixes = FileOpenActivity.getAvailableSuffixes(activity);
        activity.selectSuffixType(suffixes[index]);
    }
}
