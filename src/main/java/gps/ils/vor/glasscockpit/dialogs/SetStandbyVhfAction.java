/*
 * Standby counterpart for vhfs[0]: it calls sendRadioCommand with false, while SetActiveVhfAction
 * calls sendStation with true.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;

import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.externaldata.GarminRadioController;

/**
 * On change, sends the first VHF station to the radio through the owning dialog's activity.
 */
public final class SetStandbyVhfAction implements ActionCallback2 {

    @Override
    public void onAction() {
        // The array slot may be empty; with no station nothing is sent.
        if (vhfs[0] == null) {
            return;
        }
        new GarminRadioController().sendRadioCommand((Activity) InfoDialog.getDialogContext(outer), vhfs[0], false);
    }


    final InfoDialog outer;

    /**
     * Held by reference, so entries set after construction are seen when onAction runs.
     */
    final VhfStation[] vhfs;

    public SetStandbyVhfAction(InfoDialog o, VhfStation[] p) {
        outer = o;
        vhfs = p;
    }
}
