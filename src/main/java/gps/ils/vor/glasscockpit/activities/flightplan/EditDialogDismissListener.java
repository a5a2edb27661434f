/*
 * Callback that FlightPlanEditActivity can attach to a dialog; its onAction does nothing.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Keeps a reference to the editor activity but never reads it.
 */
final public class EditDialogDismissListener implements ActionCallback2 {
    final FlightPlanEditActivity editActivity;

    public EditDialogDismissListener (FlightPlanEditActivity activity) {
        editActivity = activity;
    }

    @Override
    public void onAction() {
    }
}
