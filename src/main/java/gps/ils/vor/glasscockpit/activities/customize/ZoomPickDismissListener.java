/*
 * Action callback for the autozoom fragment; onAction is empty, so the event leaves every setting
 * untouched.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class ZoomPickDismissListener implements ActionCallback2 {

    final AutozoomSettingsFragment owner;

    public ZoomPickDismissListener(AutozoomSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction() { }
}
