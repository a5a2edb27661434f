/*
 * Cancel handler for BluetoothReceiverDialog; unlike ReceiverSaveClickListener it only closes the
 * dialog and saves nothing.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Closes the Bluetooth receiver dialog, ignoring any exception from dismiss.
 */
public final class ReceiverCancelListener
        implements View.OnClickListener
{
    final BluetoothReceiverDialog owner;

    public ReceiverCancelListener(BluetoothReceiverDialog dialog)
    {
        owner = dialog;
    }

    @Override
    public void onClick(View view)
    {
        // Both paths just return, so a failed dismiss leaves the dialog open with no error shown.
        try {
            owner.dismiss();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }
}
