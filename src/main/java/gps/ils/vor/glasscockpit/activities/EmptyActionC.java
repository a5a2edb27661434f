/*
 * Supplies an ActionCallback2 whose onAction does nothing, for callers that must pass a callback
 * but need no reaction.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class EmptyActionC implements ActionCallback2 {
    final FIFActivity fifActivity;

    public EmptyActionC(FIFActivity fifActivity) {
        this.fifActivity = fifActivity;
    }

    @Override
    public final void onAction() {
    }
}
