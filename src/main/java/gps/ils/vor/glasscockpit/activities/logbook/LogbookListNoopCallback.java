/*
 * Implements ActionCallback2 with an empty onAction, so firing it has no effect.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class LogbookListNoopCallback implements ActionCallback2 {
    final LogbookList logbookList;

    public LogbookListNoopCallback(LogbookList logbookList) {
        this.logbookList = logbookList;
    }

    @Override
    public final void onAction() {
    }
}
