/*
 * Dismiss callback for the format list used by Send in the flight plan list; its onAction does
 * nothing.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Keeps the list activity reference without using it.
 */
final public class ListDialogDismissListener implements ActionCallback2 {
    final FlightPlanListActivity activity;

    public ListDialogDismissListener(FlightPlanListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
    }
}
