package gps.ils.vor.glasscockpit.tools;

/** A latitude/longitude pair in degrees; -1e6 in either value means "no position". */
public class LatLon {
    public static final float NONE = -1e6f;

    public float latitude;
    public float longitude;
    /** Set by the airspace point reduction: the point is a corner and is kept. */
    public boolean isCorner;

    public LatLon(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void SetNoneValue() {
        latitude = NONE;
        longitude = NONE;
    }

    public boolean IsOK() {
        // Only the exact NONE marker counts as missing. Other out-of-range values still report OK.
        return latitude != NONE && longitude != NONE;
    }
}
