/*
 * Cancel callback that holds its VhfList but does nothing when triggered.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class VhfListCancelListener implements ActionListener2 {
    final VhfList vhfList;

    public VhfListCancelListener(VhfList vhfList) {
        this.vhfList = vhfList;
    }

    @Override
    public void onAction() {
        // Nothing to do.
    }
}
