package gps.ils.vor.glasscockpit.activities;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.data.RouteAirspaceScanner;
import gps.ils.vor.glasscockpit.data.RouteQuery;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.tools.LogUtils;

/** Collects AUP country codes of the FIRs along the route (use as runnable) */
public final class CountryCodeLoader implements Runnable {
    final FIFActivity activity;
    final RouteQuery.RouteInfo info;
    final int seq;
    final TimeRange interval;

    public CountryCodeLoader(FIFActivity activity, RouteQuery.RouteInfo info, int seq, TimeRange interval) {
        this.activity = activity; this.info = info; this.seq = seq; this.interval = interval; }

    @Override
    public final void run() {
        ArrayList countries = new ArrayList();
        boolean found;
        RouteQuery.RouteInfo info = this.info;
        if( info != null ) try {
            // Needs AUP data loaded and at least one waypoint, or the list stays empty.
            if( info.waypointCount() >= 1 && AupHelper.isAupUsed() ) {                // Route has waypoints & AUP loaded?
                AirspaceSettings param = new AirspaceSettings();
                param.showOnlyFir();
                ArrayList lines = RouteAirspaceScanner.loadAirspaces( param, null, RouteAirspaceScanner.routeBounds( info ) );
                if( lines != null && ! lines.isEmpty() ) {
                    ArrayList codes = new ArrayList();                            // Country prefixes found so far
                    for( Object obj : lines ) {                                   // Loop thru lines we've found
                        AirspaceItem line = (AirspaceItem)obj;
                        // Class 1400 is treated as FIR/UIR here; other airspace classes are
                        // ignored.
                        if( line.airspaceClass == 1400 ) {                        // FIR lines only
                            if( line.code != null && line.code.length() == 4 ) {  // 4-letter FIR/UIR code
                                // e.g. a code of "lkaa" gives the prefix "LK"; each prefix is
                                // tested only once.
                                String code = line.code.substring(0, 2).toUpperCase();     // Country prefix: first 2 chars of line code
                                if( ! codes.contains( code ) ) {                           // Not known code yet?
                                    if( AupHelper.isCountryAupActive( code ) ) {                 // Known country with AUP rules?
                                        found = false;
                                        for( int i = 0; i < info.waypointCount(); i++ ) {   // Is any route point inside FIR/UIR?
                                            if( line.isPointInside( info.lat[i], info.lon[i] ) ) {
                                                found = true;
                                                break;
                                            }
                                        }
                                        // A crossing check needs at least two points, so it also
                                        // catches a route that passes through the FIR with no
                                        // waypoint inside.
                                        if( ! found && info.pointCount() >= 2 ) {    // Does the route cross the FIR border?
                                            if( RouteAirspaceScanner.getRouteCrossings( line, info ) != null )
                                                found = true;
                                        }
                                        if( found )
                                            codes.add( code );
                                    }
                                }
                            }
                        }
                    }
                    // The output follows the order of COUNTRY_CODES, not the scan order, and has
                    // no duplicates.
                    for( String code : AupHelper.COUNTRY_CODES ) {                // Preserve the ordering of AupHelper.COUNTRY_CODES
                        if( codes.contains( code ) )
                            countries.add( code );}
                }
            }
        } catch( Exception e ) { LogUtils.logError( e, new StringBuilder( "getRouteAupCountryCodes() error " ), "RouteAirspaceScanner" ); }
        activity.runOnUiThread( new CountryDialogUpdater( this, countries ) );        // Pass the codes to the dialog on the UI thread
    }
}
