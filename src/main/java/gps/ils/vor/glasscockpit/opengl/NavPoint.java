package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.tools.NavigationState;

/**
 * A point with a lat/lon position plus the course and distance computed to it
 * by {@link #computeCourseAndDistance}.
 *
 * <p>An instance with {@code lat == -1E6} or {@code lon == -1E6} is interpreted
 * as "no point" (see {@link #hasPosition()}).
 *
 * <p>Mutable fields are exposed directly.
 */
public class NavPoint {
    public double lon = -1E6;
    public double lat = -1E6;
    /** True when the point was constructed with an explicit (lat, lon). */
    public boolean isWpt = false;
    /** Computed by {@link #computeCourseAndDistance}. */
    public double distance = 0;
    /** Computed by {@link #computeCourseAndDistance}; course to this point in degrees. */
    public double course   = 0;

    public NavPoint() {}

    public NavPoint(double lat, double lon) {
        this.lat = lat; this.lon = lon; this.isWpt = true;
    }

    /** True if this point has a usable position (not the -1E6 sentinel). */
    public final boolean hasPosition() { return lon != -1E6 && lat != -1E6; }

    /**
     * Compute {@link #course} + {@link #distance} for {@code to} as seen from
     * {@code from}.
     */
    public static void computeCourseAndDistance(NavPoint from, NavPoint to) {
        to.course = NavigationState.calculateBearing(from.lat, from.lon, to.lat, to.lon);
        // Bearings in (-360, 0) are shifted into 0..360; -360 and values outside that range are
        // left as they are.
        if (to.course < 0 && to.course > -360) to.course += 360;
        to.distance = NavigationState.calculateDistance(from.lat, from.lon, to.lat, to.lon);
    }
}
