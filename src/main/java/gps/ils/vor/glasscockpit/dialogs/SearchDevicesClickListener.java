/*
 * Click handler for BluetoothReceiverDialog; the device search itself is in the dialog's static
 * searchDevices, and the clicked view plays no part.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Passes any click on to BluetoothReceiverDialog.searchDevices for the owner.
 */
public final class SearchDevicesClickListener
    implements android.view.View.OnClickListener
{

    final BluetoothReceiverDialog owner;

    public SearchDevicesClickListener(BluetoothReceiverDialog mylog)
    {
        owner = mylog;
    }

    @Override
    public final void onClick(View view)
    {
        BluetoothReceiverDialog.searchDevices(owner);
    }
}
