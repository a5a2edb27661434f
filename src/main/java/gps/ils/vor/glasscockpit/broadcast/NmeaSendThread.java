/*
 * One-shot thread that sends a single location as NMEA over UDP, and does nothing when
 * shouldSendNmea reports UDP disabled or no sentence enabled.
 */
package gps.ils.vor.glasscockpit.broadcast;

import android.location.Location;

public final class NmeaSendThread extends Thread {
    final NmeaBroadcast broadcast;
    final Location location;

    public NmeaSendThread(NmeaBroadcast nmeaBroadcast, Location location) {
        this.broadcast = nmeaBroadcast;
        this.location = location;
    }

    @Override
    public final void run() {
        if (NmeaBroadcast.shouldSendNmea(this.broadcast)) {
            NmeaBroadcast.sendNmeaUdp(this.broadcast, this.location);
        }
    }
}
