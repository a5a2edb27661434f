/*
 * Click handler for VhfPriorityDialog. getPara is read on each click rather than at construction,
 * so showTypePicker always receives the dialog's current value.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Opens the type picker of the dialog with its current value.
 */
public final class ParaTypePickerListener implements View.OnClickListener {
    final VhfPriorityDialog dialog;

    public ParaTypePickerListener(VhfPriorityDialog dlg) {
        this.dialog = dlg;
    }

    @Override
    public final void onClick(View view) {
        VhfPriorityDialog.showTypePicker(this.dialog, VhfPriorityDialog.getPara(this.dialog));
    }
}
