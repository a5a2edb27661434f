package gps.ils.vor.glasscockpit.tools;

/**
 * A point of latitude and longitude in degrees. -1000000 in both marks a point that is not set.
 */
public class Coordinate
{
    public float latitude;
    public float longitude;

    public Coordinate()
    {
        invalidate();
    }

    public Coordinate(float latitude, float longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final void invalidate()
    {
        latitude = -1000000;
        longitude = -1000000;
    }

    /**
     * Bounds are inclusive, so the unset marker -1000000 fails this check and invalidate() always
     * makes the point invalid.
     */
    public final boolean isValid()
    {
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
    }
}
