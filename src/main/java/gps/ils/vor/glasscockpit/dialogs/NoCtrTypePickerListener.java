/*
 * Opens the VhfPriorityDialog type picker with the no-CTR value, matching the Apt and Ctr
 * listeners, which pass their own values.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

public final class NoCtrTypePickerListener implements View.OnClickListener {
    final VhfPriorityDialog vhfPriorityDialog;

    public NoCtrTypePickerListener(VhfPriorityDialog vhfPriorityDialog) {
        this.vhfPriorityDialog = vhfPriorityDialog;
    }

    /**
     * Opens the type picker seeded with the dialog's current value.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        VhfPriorityDialog vhfPriorityDialog = this.vhfPriorityDialog;
        // The value is fetched at click time, so the picker opens with the dialog's current
        // setting.
        VhfPriorityDialog.showTypePicker(vhfPriorityDialog, VhfPriorityDialog.getNoCTR(vhfPriorityDialog));
    }
}
