/*
 * Opens the VhfPriorityDialog type picker with the ctr value read at click time.
 * AptTypePickerListener and NoCtrTypePickerListener do the same with their own values.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * A click opens the type picker with the dialog's current ctr value.
 */
public final class CtrTypePickerListener implements View.OnClickListener {
    final VhfPriorityDialog vhfPriorityDialog;
    public CtrTypePickerListener(VhfPriorityDialog dialogInstance) {
        this.vhfPriorityDialog = dialogInstance;
    }

    @Override
    public final void onClick(View v) {
        VhfPriorityDialog.showTypePicker(this.vhfPriorityDialog, VhfPriorityDialog.getCtr(this.vhfPriorityDialog));
    }
}
