/*
 * Click handler for BluetoothReceiverDialog whose only job is to call the dialog's static
 * saveAndDismiss; which view was clicked makes no difference.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Sends a click on the parent view to the owning BluetoothReceiverDialog.
 */
public final class ReceiverSaveClickListener implements View.OnClickListener{
    final BluetoothReceiverDialog receiverDialog;

    public ReceiverSaveClickListener(BluetoothReceiverDialog r) {
        this.receiverDialog = r;
    }

    @Override
    public void onClick(View view) {
        BluetoothReceiverDialog.saveAndDismiss(receiverDialog);
    }

}
