/*
 * Action listener for NOTAM list dialogs that does nothing, so confirming such a dialog leaves the
 * list and its filter as they were.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/** Empty dialog listener */
public final class NotamListEmptyDialogListener implements ActionListener2 {
    final NotamFaaListActivity owner;

    public NotamListEmptyDialogListener(NotamFaaListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onAction() {
        // Interface callback - no implementation required.
    }
}
