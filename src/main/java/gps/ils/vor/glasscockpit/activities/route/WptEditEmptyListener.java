package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * An ActionCallback2 for RouteWptEdit whose onAction has an empty body, so invoking it changes
 * nothing.
 */
public final class WptEditEmptyListener implements ActionCallback2 {
    final RouteWptEdit edit;

    public WptEditEmptyListener(RouteWptEdit edit) {
        this.edit = edit;
    }

    @Override
    public final void onAction() {
    }
}
