package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Sends a click on the parent view to the owning ReceiverDialog.
 */
public final class ParentClickListener implements View.OnClickListener{
    final ReceiverDialog receiverDialog;

    public ParentClickListener(ReceiverDialog r) {
        this.receiverDialog = r;
    }

    @Override
    public void onClick(View view) {
        ReceiverDialog.handleParentClick(receiverDialog);
    }

}
