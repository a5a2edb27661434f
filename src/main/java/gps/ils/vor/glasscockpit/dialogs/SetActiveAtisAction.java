/*
 * Sends vhfs[1] to the radio through a fresh GarminRadioController with true as the last argument,
 * the same flag SetActiveVhfAction uses for vhfs[0]. The array is held by reference, so the slot
 * is read when the action runs, not when it is built.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;

import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.externaldata.GarminRadioController;

/**
 * On change, sends the second station in the array to the radio; a null entry means nothing is
 * sent.
 */
public final class SetActiveAtisAction implements ActionCallback2 {
    final InfoDialog owner;
    final VhfStation[] vhfs;

    public SetActiveAtisAction(InfoDialog owner, VhfStation[] vhfs) {
        this.owner = owner;
        this.vhfs = vhfs;
    }

    @Override
    public final void onAction() {
        if(this.vhfs[1] != null) {
            GarminRadioController controller = new GarminRadioController();
            // The dialog's context is cast to Activity, so the owner must have been created with
            // an Activity.
            controller.sendRadioCommand((Activity)InfoDialog.getDialogContext(this.owner), this.vhfs[1], true);
        }

    }
}
