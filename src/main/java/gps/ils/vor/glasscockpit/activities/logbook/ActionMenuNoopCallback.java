/*
 * Fills the second callback slot of the send menu's ListDialog, built in LogbookList.showSendMenu,
 * with an action that does nothing.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Second callback that intentionally does nothing.
 */
public final class ActionMenuNoopCallback implements ActionCallback2 {
    final LogbookList logbookList;

    public ActionMenuNoopCallback(LogbookList logbookList) {
        this.logbookList = logbookList;
    }

    @Override
    public final void onAction() {
    }
}
