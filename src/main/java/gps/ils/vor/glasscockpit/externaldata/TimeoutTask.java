package gps.ils.vor.glasscockpit.externaldata;

import java.util.TimerTask;

/**
 * Timer task returning the owner to normal mode.
 * */
public final class TimeoutTask extends TimerTask {

    final BluetoothConstants owner;

    public TimeoutTask(BluetoothConstants outerReference)
    {
        super();
        owner = outerReference;
    }

    @Override
    public final void run() {
        BluetoothConstants.blackOutToNormalMode(owner);
    }
}
