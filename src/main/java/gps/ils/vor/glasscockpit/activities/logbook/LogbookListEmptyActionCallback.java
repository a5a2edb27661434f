/*
 * Implements ActionListener2 with an empty onAction, so firing it has no effect.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class LogbookListEmptyActionCallback implements ActionListener2 {
    final LogbookList logbookList;

    public LogbookListEmptyActionCallback(LogbookList logbookList) {
        this.logbookList = logbookList;
    }

    @Override
    public final void onAction() {
    }
}
