/*
 * Passes vhfs[0] to GarminRadioController.sendStation with true as the last argument, whereas the
 * ATIS actions use sendRadioCommand with vhfs[1]. The array is kept by reference, so a slot filled
 * after construction is still seen.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;

import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.externaldata.GarminRadioController;

public final class SetActiveVhfAction implements ActionCallback2 {
    final InfoDialog infoDialog;
    /**
     * Only index 0 is read here.
     */
    final VhfStation[] vhfs;

    public SetActiveVhfAction(InfoDialog infoDialog, VhfStation[] vhfs) {
        this.infoDialog = infoDialog;
        this.vhfs = vhfs;
    }

    @Override
    public void onAction() {
        // Only the first station is sent to the radio; an empty first slot means nothing to send,
        // so the change is ignored.
        if (this.vhfs[0] == null) {
            return;
        }
        // The dialog's context is cast to Activity, so this fails if the dialog was built on a
        // non-Activity context.
        new GarminRadioController().sendStation((Activity) InfoDialog.getDialogContext(this.infoDialog), this.vhfs[0], true);
    }
}
