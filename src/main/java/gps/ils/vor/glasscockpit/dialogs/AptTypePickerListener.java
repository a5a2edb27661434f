/*
 * Click handler that opens the VhfPriorityDialog type picker, seeded with the dialog's airport
 * value as read through a static getter.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Opens the type picker with the dialog's current airport value.
 */
public final class AptTypePickerListener implements View.OnClickListener {
    final VhfPriorityDialog owner;

    public AptTypePickerListener(VhfPriorityDialog vhfPriorityDialog) {
        this.owner = vhfPriorityDialog;
    }

    @Override
    public final void onClick(View view) {
        VhfPriorityDialog vhfPriorityDialog = this.owner;
        // The value is fetched on each click rather than at construction, so the picker starts
        // from the dialog's current setting.
        VhfPriorityDialog.showTypePicker(vhfPriorityDialog, VhfPriorityDialog.getApt(vhfPriorityDialog));
    }
}
