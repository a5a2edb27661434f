/*
 * Keeps one NmeaBroadcastManager, built in the constructor from the context and route engine, and
 * hands each Location given to broadcastLocation straight to it.
 */
package gps.ils.vor.glasscockpit.broadcast;

import android.content.Context;
import android.location.Location;

import gps.ils.vor.glasscockpit.tools.RouteOpener;

/**
* Forwards new locations to the NMEA broadcast
*/

public class DataBroadcast {

    private Context context;
    private NmeaBroadcastManager nmeaBroadcast;

    public DataBroadcast(Context context, RouteOpener routeEngine){
        this.context = context;
        loadPreferences();
        nmeaBroadcast = new NmeaBroadcastManager(context, routeEngine);
    }

    private void loadPreferences(){
    }

    public void broadcastLocation(Location location){
        nmeaBroadcast.broadcastLocation(location);
    }
}
