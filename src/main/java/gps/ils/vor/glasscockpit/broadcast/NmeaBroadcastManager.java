/*
 * Owns one NmeaBroadcast, configured once from preferences, and hands each location to a new
 * NmeaSendThread so the UDP work runs off the caller's thread; the getClass call serves as a null
 * check.
 */
package gps.ils.vor.glasscockpit.broadcast;

import android.content.Context;
import android.location.Location;

import gps.ils.vor.glasscockpit.tools.RouteOpener;

public final class NmeaBroadcastManager {
    private Context context;
    private NmeaBroadcast nmeaBroadcast;

    public NmeaBroadcastManager(Context context, RouteOpener routeEngine) {
        this.context = context;
        this.nmeaBroadcast = new NmeaBroadcast(context, routeEngine);
    }

    public final void broadcastLocation(Location location) {
        NmeaBroadcast nmeaBroadcast = this.nmeaBroadcast;
        nmeaBroadcast.getClass();
        new NmeaSendThread(nmeaBroadcast, location).start();
    }
}
