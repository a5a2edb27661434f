/*
 * Holds a search center in decimal degrees, which NotamFaaHelper tests against alternate airports
 * and flight information region outlines.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

/**
 * Latitude and longitude coordinate values in decimal degrees
 */

public final class NotamPoint
{
    /**
     * Decimal degrees stored as double, while Notam itself keeps its own coordinates as float.
     */
    public double latitude;
    public double longitude;

    public NotamPoint(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
