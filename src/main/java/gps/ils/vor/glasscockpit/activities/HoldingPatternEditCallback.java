/*
 * Action callback tied to the holding-pattern edit screen. Its onAction does nothing, so the
 * dialog's action leads to no further step.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class HoldingPatternEditCallback implements ActionCallback2 {
    final HoldingPatternEdit edit;

    public HoldingPatternEditCallback(HoldingPatternEdit holdingPatternEdit) {
        this.edit = holdingPatternEdit;
    }

    @Override
    public final void onAction() {
    }
}
