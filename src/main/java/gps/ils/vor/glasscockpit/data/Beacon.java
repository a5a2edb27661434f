/*
 * Places a beacon on the extended runway line and tests whether a position falls inside its
 * coverage circle. calculateCoordinates projects the distance-from-runway backwards from a
 * NavItem's position, along the reciprocal of its true direction. isInside then measures from that
 * point. -1000000 marks an undefined coordinate or distance, and any undefined input resets and
 * disables the beacon.
 */
package gps.ils.vor.glasscockpit.data;

import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

public class Beacon {

    /**
     * Coverage radii for OM, MM and IM beacons, largest first.
     */
    public static final float OM_RADIUS = 500.0f;
    public static final float MM_RADIUS = 200.0f;
    public static final float IM_RADIUS = 75.0f;

    private boolean enable;
    private float distFromRwy_m; // -1,000,000 is not defined
    private float coverageRadius_m;
    private float latitude;
    private float longitude;

    public Beacon() {
        enable = false;
        distFromRwy_m = 0.0f;
        coverageRadius_m = 0.0f;
        // -1000000 marks the coordinates as not yet computed or set.
        latitude = -1000000.0f;
        longitude = -1000000.0f;
    }

    public void Reset() {
        enable = false;
        distFromRwy_m = 0.0f;
        coverageRadius_m = 0.0f;
        latitude = -1000000.0f;
        longitude = -1000000.0f;
    }

    public void SetDistance (String distFromRwy_m_Str) {
        // Float.valueOf throws NumberFormatException on non-numeric text and NullPointerException
        // on null. Neither is caught here.
        distFromRwy_m = Float.valueOf(distFromRwy_m_Str).floatValue();
    }

    public void calculateCoordinates(NavItem item) {
        // A disabled beacon, or any sentinel input, clears every field. Because Reset also clears
        // enable, isInside returns false afterwards.
        if (!enable || (item.latitude == -1000000.0) ||
                (item.longitude == -1000000.0) ||
                (item.trueDirection == -1000000.0f) ||
                (distFromRwy_m == -1000000.0f)) {

            Reset();
            return;
        }
        double []coord = new double[2];
        // Adding 180 points the bearing back along the reciprocal course, for example true
        // direction 90 gives bearing 270. The sum is not wrapped, so 270 is passed on as 450.
        NavigationEngine.getCoord2FromCoord1AndBearing(item.latitude,
                item.longitude, item.trueDirection + 180.0, distFromRwy_m, coord);
        latitude = (float)coord[0];
        longitude = (float)coord[1];
    }

    public boolean isInside(float lat, float lon) {
        if (!enable)
            return false;
        // The test is a strict less-than, so a point exactly on the coverage radius counts as
        // outside.
        float dist = NavigationEngine.getDistanceBetween(latitude, longitude, lat, lon);
        return (dist < coverageRadius_m);
    }

    public void setCoordinates(float lat, float lng, float coverageRadius) {
        latitude = lat;
        longitude = lng;
        coverageRadius_m = coverageRadius;
        // Setting coordinates directly also enables the beacon, with no call to
        // calculateCoordinates needed.
        enable = true;
    }

    public void setEnabled(boolean enab) {
        enable = enab;
    }

    public void setRadius(float radius) {
        coverageRadius_m = radius;
    }
}
