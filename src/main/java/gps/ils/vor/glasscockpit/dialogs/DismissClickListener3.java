package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Closes the Bluetooth receiver dialog, ignoring any exception from dismiss.
 */
public final class DismissClickListener3
        implements View.OnClickListener
{
    final BluetoothReceiverDialog owner;

    public DismissClickListener3(BluetoothReceiverDialog dialog)
    {
        owner = dialog;
    }

    @Override
    public void onClick(View view)
    {
        try {
            owner.dismiss();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }
}
