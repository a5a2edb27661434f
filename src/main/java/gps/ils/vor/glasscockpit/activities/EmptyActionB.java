/*
 * Supplies an ActionListener2 whose onAction does nothing, for callers that must pass a listener
 * but need no reaction.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class EmptyActionB implements ActionListener2 {
    final FIFActivity fifActivity;

    public EmptyActionB(FIFActivity fifActivity) {
        this.fifActivity = fifActivity;
    }

    @Override
    public final void onAction() {
    }
}
