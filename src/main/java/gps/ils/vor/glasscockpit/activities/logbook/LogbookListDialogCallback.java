/*
 * Dialog action callback that keeps a reference to a LogbookList; calling its action does no work.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class LogbookListDialogCallback implements ActionCallback2 {
    final LogbookList logbookList;

    public LogbookListDialogCallback(LogbookList list) {
        this.logbookList = list;
    }

    @Override
    public final void onAction() {
    }
}
