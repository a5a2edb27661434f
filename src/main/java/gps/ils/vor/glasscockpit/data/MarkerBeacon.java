/*
 * Models one marker beacon's coverage. The beacon either gets a position straight from the
 * database through setPosition, or is placed on the approach from a runway item with setDistance
 * followed by placeOnApproach. isInside then tests whether a point lies within its radius. The
 * enabled flag and the latitude sentinel together decide whether the beacon counts, and clear()
 * returns every field to the unset state.
 */
package gps.ils.vor.glasscockpit.data;

import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

/**
 * One marker beacon (inner, middle or outer) of the approach: its position and the radius of its
 * coverage cone at the aircraft. -1000000 marks a position that is not set.
 */
public class MarkerBeacon
{
    /**
     * Off by default and after clear(), so a new beacon reports no point as inside until it is
     * enabled and placed.
     */
    private boolean enabled = false;
    private float distFromRwy_m = 0;
    private float radius_m = 0;
    private float latitude = -1000000;
    private float longitude = -1000000;

    public final void clear()
    {
        enabled = false;
        distFromRwy_m = 0;
        radius_m = 0;
        latitude = -1000000;
        longitude = -1000000;
    }

    /** A beacon from the database: setting the position enables it. */
    public final void setPosition(float lat, float lon, float radius)
    {
        latitude = lat;
        longitude = lon;
        radius_m = radius;
        enabled = true;
    }

    public final void setEnabled(boolean enable)
    {
        enabled = enable;
    }

    /** Distance from the runway threshold in metres (preference text); bad text leaves it unset. */
    public final void setDistance(String meters)
    {
        try {
            // Any parse failure, null text included (trim throws on null), stores the sentinel,
            // which makes placeOnApproach clear the beacon.
            distFromRwy_m = Float.parseFloat(meters.trim());
        } catch (Exception e) {
            distFromRwy_m = -1000000;
        }
    }

    public final void setRadius(float radius)
    {
        radius_m = radius;
    }

    /**
     * Puts the beacon on the extended centre line before the threshold of the landing item, at its
     * distance; a beacon that is off or lacks the runway data is cleared.
     */
    public final void placeOnApproach(NavItem item)
    {
        // Any unset input clears the whole beacon, including the enabled flag, so isInside then
        // returns false until setEnabled or setPosition is called again.
        if (!enabled || item.latitude == -1000000 || item.longitude == -1000000 || item.trueDirection == -1000000
                || distFromRwy_m == -1000000) {
            clear();
            return;
        }
        // Output buffer of the projection; index 0 receives longitude and index 1 latitude.
        double[] pos = new double[2];
        // projectPointMetres takes metres (it converts them to the feet that projectPoint uses) and
        // gives {longitude, latitude}.
        NavItem.projectPointMetres(item.latitude, item.longitude, item.trueDirection + 180.0f, distFromRwy_m, pos);
        // The projection works in double and the result is narrowed to float here.
        longitude = (float) pos[0];
        latitude = (float) pos[1];
    }

    /** Strictly inside the coverage radius. */
    public final boolean isInside(float lat, float lon)
    {
        // A beacon that is off, or whose position was never set, contains no point.
        if (!enabled || latitude == -1000000)
            return false;
        // Strict less-than: a point exactly radius_m away is outside, and with a radius of 0 no
        // point is inside.
        return UnitConverter.distanceMeters(latitude, longitude, lat, lon) < radius_m;
    }
}
