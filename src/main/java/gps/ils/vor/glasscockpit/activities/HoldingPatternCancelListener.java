package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Holding pattern edit - dialog action without effect
 */
public final class HoldingPatternCancelListener implements ActionCallback2{

    /**
     * Owner holding pattern edit activity
     */
    final HoldingPatternEdit owner;

    /**
     * Only stores the owner; onAction has no effect on the holding pattern being edited.
     */
    public HoldingPatternCancelListener(HoldingPatternEdit owner) {
        this.owner = owner;
    }

    /**
     * Nothing to do
     */
    @Override
    public final void onAction(){
    }
}
