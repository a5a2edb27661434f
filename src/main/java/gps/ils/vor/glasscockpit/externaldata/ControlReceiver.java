package gps.ils.vor.glasscockpit.externaldata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver stopping the active external data source
 */
public final class ControlReceiver extends BroadcastReceiver {

    final BluetoothConstants owner;

    public ControlReceiver(BluetoothConstants outerReference)
    {
        super();
        owner = outerReference;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        switch(BluetoothConstants.getSourceType()) {

            case 102:
                BluetoothConstants.getPositionSource(owner).stop();
                break;

            case 103:
                BluetoothConstants.getAeolusSenseData(owner).stop();
                break;

        }


    }
}
