/*
 * Dialog callback that links a merge confirmation to LogbookList.startMerge, keeping the list and
 * row position from when the dialog was set up until it answers.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Whatever text the dialog returns is ignored; confirming only starts the merge for the stored
 * position.
 */
public final class MergeConfirmListener implements ResultCallback {

    final LogbookList logbookList;
    /**
     * Row index captured when the dialog was built; it is forwarded unchanged and is not checked
     * here against the current list size.
     */
    final int position;

    public MergeConfirmListener(LogbookList logbookList, int position) {
        this.logbookList = logbookList;
        this.position = position;
    }

    @Override
    public final void onResult(String newName) {
        LogbookList.startMerge(logbookList, position);
    }
}
