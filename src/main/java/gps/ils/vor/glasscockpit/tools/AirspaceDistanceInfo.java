/*
 * Holds a route info together with distance and altitude arrays, keeping the references passed to
 * the constructor.
 */
package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.data.RouteQuery;

public final class AirspaceDistanceInfo {
    final float[] alt;
    final float[] dist;
    final RouteQuery.RouteInfo info;
    
    public AirspaceDistanceInfo(final RouteQuery.RouteInfo info, final float[] dist, final float[] alt) {
        this.info = info;
        this.dist = dist;
        this.alt = alt;
    }
}
