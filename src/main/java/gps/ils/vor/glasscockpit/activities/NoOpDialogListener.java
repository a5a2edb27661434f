/*
 * ActionListener2 whose onAction does nothing, for places that need a listener but want no
 * response.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class NoOpDialogListener implements ActionListener2 {
    final FIFActivity activity;

    public NoOpDialogListener(FIFActivity activity) { this.activity = activity; }

    @Override
    public void onAction() {
        // No Op
    }
}
