/*
 * A TimerTask whose run() calls connectBluetooth on its BluetoothGpsReader, on the Timer's own
 * thread.
 */
package gps.ils.vor.glasscockpit.location;

import java.util.TimerTask;

public final class LocationTimeoutTask extends TimerTask {
    final BluetoothGpsReader gpsReader;

    public LocationTimeoutTask(BluetoothGpsReader gpsReader) {
        super();
        this.gpsReader = gpsReader;
    }

    @Override public final void run() {
        gpsReader.connectBluetooth();
    }
}
