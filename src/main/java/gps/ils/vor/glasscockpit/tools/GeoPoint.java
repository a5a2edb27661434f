/*
 * Holds a latitude and longitude in degrees, plus a corner flag that route simplification sets.
 */
package gps.ils.vor.glasscockpit.tools;

public class GeoPoint {
    public float latitude;
    public float longitude;
    public boolean isCorner;
    
    public GeoPoint() {        
    }
    
    public GeoPoint(float lat, float lng) {
        latitude = lat;
        longitude = lng;
    }

    public final boolean isValid() {
        // Latitude may reach ±90 inclusive, but longitude must lie strictly between -180 and 180.
        return !(latitude > 90 || latitude < -90 || longitude >= 180 || longitude <= -180);
    }

    public final void invalidate() {
        // Far outside both ranges, so isValid returns false afterwards.
        latitude = -1e6f;
        longitude = -1e6f;
    }

}
