/*
 * Supplies a dialog action listener with an empty onAction, so the dismiss path runs no code of
 * its own.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class NoOpDismissListener implements ActionListener2 {
    final FIFActivity owner;
    public NoOpDismissListener(FIFActivity owner){
        this.owner = owner;
    }
    @Override
    public final void onAction() {
    }
}
