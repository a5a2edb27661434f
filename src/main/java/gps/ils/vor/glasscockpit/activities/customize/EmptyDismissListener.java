/*
 * Implements ActionCallback2 with an empty onAction, for places where a callback is required but
 * no action should follow.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class EmptyDismissListener implements ActionCallback2 {
    final CustomizeLinesFragment owner;

    public EmptyDismissListener(CustomizeLinesFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction() {
    }
}
