/*
 * Holds a latitude/longitude point with a waypoint flag, plus the course and distance to reach it
 * from a previous point, which GetTrueDirAndDistanceToWP fills in.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.tools.NavigationState;

public class OrthoPoint {
    public boolean  isWpt;
    public double   distance, course;
    public double   lon, lat;

    public OrthoPoint() {
        // -1E06 in both coordinates marks an unset point; validate reports false while either
        // coordinate still holds it.
        lon = -1E06;
        lat = -1E06;
        isWpt = false;
        distance = 0.;
        course = 0.;
    }

    public OrthoPoint(double lat, double lon, boolean isWpt) {
        this.distance = 0.0;
        this.course = 0.0;
        this.lat = lat;
        this.lon = lon;
        this.isWpt = isWpt;
    }

    public boolean validate() {
        return lon != -1E06 && lat != -1E06;
    }

    public static void GetTrueDirAndDistanceToWP(OrthoPoint p1, OrthoPoint p2) {
        double result = NavigationState.calculateBearing(p1.lat, p1.lon, p2.lat, p2.lon);
        p2.course = result;
        // Bearings in (-360, 0) are shifted into (0, 360), so -90 becomes 270.
        if (result < 0 && result > -360)
            p2.course = p2.course + 360;    // we have minus, so add
        p2.distance = NavigationState.calculateDistance(p1.lat, p1.lon, p2.lat, p2.lon);
    }
}
