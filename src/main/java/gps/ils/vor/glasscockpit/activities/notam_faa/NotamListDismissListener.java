/*
 * Callback for the NOTAM list screen whose action does nothing, leaving the list as it was after a
 * dismissal.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class NotamListDismissListener implements ActionCallback2 {
    final NotamFaaListActivity owner;

    public NotamListDismissListener(NotamFaaListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onAction() {
        // No action required!
    }
}
