/*
 * Reacts to the auto-wind dialog on a RouteEdit screen. Dismissing it starts a wind forecast;
 * toggling on clears both stored signatures, then calls scheduleAutoWind; toggling off cancels.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.AutoWindToggleCallback;

public final class RouteEditDialogListener implements AutoWindToggleCallback {
    final RouteEdit edit;

    public RouteEditDialogListener(RouteEdit edit) {
        this.edit = edit;
    }

    @Override
    public final void onDismissed() {
        RouteEdit.startWindForecast(edit);
    }

    @Override
    public final void onToggled(boolean checked) {
        if (checked) {
            RouteEdit.setAutoWindAppliedSig(edit, null);
            RouteEdit.setAutoWindFailedSig(edit, null);
            edit.scheduleAutoWind();
        }
        else
            edit.cancelAutoWind();
    }
}
