/*
 * Dismiss callback that holds its VhfList; onAction does nothing, so a dismissal starts no further
 * work.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class VhfListDismissListener implements ActionCallback2 {
    final VhfList vhfList;

    public VhfListDismissListener(VhfList vhfList) {
        this.vhfList = vhfList;
    }

    @Override
    public void onAction() {
        // Nothing to do.
    }
}
