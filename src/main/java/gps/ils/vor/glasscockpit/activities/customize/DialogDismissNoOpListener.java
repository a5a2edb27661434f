/*
 * Action callback for the weather fragment; onAction is empty, so the dialog event it receives
 * changes nothing.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class DialogDismissNoOpListener implements ActionCallback2 {

    final WeatherCustomizeFragment owner;

    public DialogDismissNoOpListener(WeatherCustomizeFragment owner) { this.owner = owner; }

    @Override
    public final void onAction() { }
}
