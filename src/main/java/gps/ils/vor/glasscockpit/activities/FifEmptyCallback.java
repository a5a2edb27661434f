/*
 * Action callback bound to the main activity whose onAction does nothing, so a dialog needing an
 * ActionCallback2 can be given one.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class FifEmptyCallback implements ActionCallback2 {
    final FIFActivity fifActivity;

    public FifEmptyCallback(FIFActivity activity) {
        this.fifActivity = activity;
    }

    @Override
    public final void onAction() {
    }
}
