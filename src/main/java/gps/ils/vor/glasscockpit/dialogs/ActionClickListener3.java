package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * A click opens the type picker with the dialog's current ctr value.
 */
public final class ActionClickListener3 implements View.OnClickListener {
    final VhfPriorityDialog vhfPriorityDialog;
    public ActionClickListener3(VhfPriorityDialog dialogInstance) {
        this.vhfPriorityDialog = dialogInstance;
    }

    @Override
    public final void onClick(View v) {
        VhfPriorityDialog.showTypePicker(this.vhfPriorityDialog, VhfPriorityDialog.getCtr(this.vhfPriorityDialog));
    }
}
