/*
 * Dialog action callback that keeps a reference to a LogbookEdit; calling its action does no work.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class LogbookEditDialogCallback implements ActionCallback2 {
    final LogbookEdit logbookEdit;

    public LogbookEditDialogCallback(LogbookEdit edit) {
        this.logbookEdit = edit;
    }

    @Override
    public final void onAction() {
    }
}
