/*
 * Holds a latitude and longitude pair as two public doubles that the constructor sets and callers
 * can change.
 */
package gps.ils.vor.glasscockpit.tools;

public class LatitudeLongitude 
{
    /**
     * Units are not stated here.
     */
    public double latitude; 

    public double longitude;

    public LatitudeLongitude(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
