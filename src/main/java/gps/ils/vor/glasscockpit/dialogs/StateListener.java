/*
 * Maps panel state events onto a NumericValueDialog: a toggle sets the empty flag to the checked
 * state and submits, opening confirms, and closing clears the empty flag and then submits.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.views.PanelStateListener;

/**
 * PanelStateListener that forwards events to a NumericValueDialog.
 */
public final class StateListener implements PanelStateListener {
    final NumericValueDialog owner;

    public StateListener(NumericValueDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onToggled(boolean checked) {
        NumericValueDialog.setValueEmpty(owner, checked);
        owner.submitValue();
    }

    @Override
    public final void onOpen() {
        owner.confirmValue();
    }

    @Override
    public final void onClose() {
        // The flag is cleared first, so the submit that follows a close is made with a non-empty
        // value.
        NumericValueDialog.setValueEmpty(owner, false);
        owner.submitValue();
    }
}
