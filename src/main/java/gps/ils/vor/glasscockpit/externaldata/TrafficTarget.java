/*
 * Holds one decoded GDL90 traffic or ownship report, with -1_000_000 marking any numeric field
 * that is not available. getBestHeading picks the most direct of the three direction fields and
 * falls back to converting magnetic heading with the declination at the target's position.
 */
package gps.ils.vor.glasscockpit.externaldata;

import gps.ils.vor.glasscockpit.tools.UnitConverter;

import geo.NavItem;

public class TrafficTarget {
    public static final int NO_ALERT = 0;
    public static final int TRAFFIC_ALERT = 1;

    public int source = 0;
    public boolean airborne = false;
    public double trackTrue = -1_000_000;
    public double headingTrue = -1_000_000;
    public double headingMag = -1_000_000;
    public double altitudeFeet = -1_000_000;
    public String callSign = "";
    public double latitude = -1_000_000;
    public double longitude = -1_000_000;
    public int trafficAlert = 0;

    public double speedKt = -1_000_000;
    public int addressType = 0;
    public int address = 0;
    public int emitter = 0;
    public long timeStampMilis = 0;

    /**
     * Order of preference: true track, then true heading, then magnetic heading plus declination,
     * which also needs a known position; example: magnetic 100 with declination 5 gives 105.
     */
    public double getBestHeading() {
        if (trackTrue != -1_000_000)
            return trackTrue;
        else if (headingTrue != -1_000_000)
            return headingTrue;
        else if (headingMag != -1_000_000 &&
                latitude != -1_000_000 && longitude != -1_000_000) {
            double declination = NavItem.magneticDeclination(latitude, longitude);
            return UnitConverter.normalizeBearing(headingMag + declination);
        }
        return -1_000_000;
    }
}
