/*
 * Supplies a do-nothing action to a dialog that requires an ActionListener2, and keeps the VhfList
 * it was created with.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class EmptyDialogCallback implements ActionListener2 {
    final VhfList vhfList;

    public EmptyDialogCallback(VhfList vhfList) {
        this.vhfList = vhfList;
    }

    @Override
    public void onAction() {
        // Empty event
    }
}
