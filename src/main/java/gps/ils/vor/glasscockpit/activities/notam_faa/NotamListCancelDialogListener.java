/*
 * Action listener for NOTAM list screen dialogs whose action is empty, so the dialog closes
 * without changing the list.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class NotamListCancelDialogListener implements ActionListener2 {
    final NotamFaaListActivity owner;

    public NotamListCancelDialogListener(NotamFaaListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onAction() {
        // Interface callback - no implementation required.
    }
}
