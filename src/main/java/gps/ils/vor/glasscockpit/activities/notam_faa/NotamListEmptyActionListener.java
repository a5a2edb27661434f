/*
 * Callback for the NOTAM list screen with an empty action, for dialogs whose confirmation needs no
 * change to the list.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class NotamListEmptyActionListener implements ActionCallback2 {
    final NotamFaaListActivity owner;

    public NotamListEmptyActionListener(NotamFaaListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onAction() {
        // No action required!
    }
}
