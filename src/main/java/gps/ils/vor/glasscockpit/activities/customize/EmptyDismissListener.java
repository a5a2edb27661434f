package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.DialogActionCallback;

/**
 * Dialog callback that does nothing when the action fires.
 */
public final class EmptyDismissListener implements DialogActionCallback {
    final CustomizeLinesFragment owner;

    public EmptyDismissListener(CustomizeLinesFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction() {
    }
}
