package gps.ils.vor.glasscockpit.location;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of Bluetooth adapter state changes of the {@link BluetoothGpsReader}.
 */
public final class BluetoothStateReceiver extends BroadcastReceiver {

    final BluetoothGpsReader reader;

    public BluetoothStateReceiver(BluetoothGpsReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only the adapter turning on starts a connection. Other state changes are left to the
        // read thread and the timer.
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON)
                reader.connectBluetooth();
        }
    }
}
