/*
 * Implements ActionListener2 with an onAction that does nothing, for dialogs that need a listener.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class DismissListener implements ActionListener2 {
    final FIFActivity activity;

    public DismissListener(FIFActivity activity) { this.activity = activity; }

    @Override
    public void onAction() {
    }
}
