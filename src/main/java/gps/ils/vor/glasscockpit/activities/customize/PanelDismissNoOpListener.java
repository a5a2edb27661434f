/*
 * Action callback for the objects fragment; onAction is empty, so the event it is wired to is
 * ignored.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class PanelDismissNoOpListener implements ActionCallback2 {

    final ObjectsCustomizeFragment owner;

    public PanelDismissNoOpListener(ObjectsCustomizeFragment owner) { this.owner = owner; }

    @Override
    public final void onAction() { }

}
