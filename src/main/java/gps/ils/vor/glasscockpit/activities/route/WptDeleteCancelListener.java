/*
 * Listener for the cancel choice of a waypoint delete: it keeps the RouteEdit it was made for, and
 * triggering it changes nothing.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

// Does nothing on action
//
public final class WptDeleteCancelListener implements ActionListener2 {
    final RouteEdit edit;

    public WptDeleteCancelListener(RouteEdit edit) {
        super();
        this.edit = edit;
    }

    /**
     * Left empty on purpose, so the action does nothing.
     */
    @Override
    public final void onAction() {
    }


}
