/*
 * Mutable holder for one latitude/longitude pair in doubles, filled either directly through the
 * public fields or by the two-argument constructor.
 */
package gps.ils.vor.glasscockpit.tools;

/** Simplest pair of geographic coordinates */
public class DoubleGeoPoint
  {
  public double latitude;
  public double longitude;

  public DoubleGeoPoint() {}

  public DoubleGeoPoint(double lat, double lon)
    {
    // The coordinates are stored as given, with no range check.
    latitude = lat; longitude = lon;
    }
  }
