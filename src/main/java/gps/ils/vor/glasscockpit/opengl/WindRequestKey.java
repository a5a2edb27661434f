/*
 * Stores one wind view request (position, draw radius, scale order, forced flag) and tells whether
 * it lies within 3 % of its draw radius of an earlier request.
 */
package gps.ils.vor.glasscockpit.opengl;

public final class WindRequestKey {

    /** Proximity window as a fraction of maxDistanceToDraw. */
    private static final float SAME_PLACE_K = 0.03f;

    final float lat;
    final float lon;
    final float maxDistanceToDraw;
    final int scaleOrder;
    final boolean forced;

    public WindRequestKey(float lat, float lon, float maxDistanceToDraw, int scaleOrder, boolean forced) {
        this.lat = lat;
        this.lon = lon;
        this.maxDistanceToDraw = maxDistanceToDraw;
        this.scaleOrder = scaleOrder;
        this.forced = forced;
    }

    public final boolean isNearby(WindRequestKey prev) {
        // A null earlier request, or a different scale order or radius, never counts as nearby.
        if (prev == null || scaleOrder != prev.scaleOrder || maxDistanceToDraw != prev.maxDistanceToDraw) {
            return false;
        }
        // Flat approximation, 111 320 m per degree, with longitude shrunk by cos(lat). Example: a
        // radius of 100 000 m gives a 3 000 m window, and a 0.02° latitude move (about 2 226 m)
        // counts as nearby.
        double dLatM = (lat - prev.lat) * 111_320.0;
        double dLonM = (lon - prev.lon) * 111_320.0 * Math.cos(Math.toRadians(lat));
        double distM = Math.sqrt(dLatM * dLatM + dLonM * dLonM);
        // Distance measurements in metres, threshold in meters
        return distM <= maxDistanceToDraw * SAME_PLACE_K;
    }

}
