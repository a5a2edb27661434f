package gps.ils.vor.glasscockpit.tools;

/** Simplest pair of geographic coordinates */
public class GeoPoint2
  {
  public double latitude;
  public double longitude;

  public GeoPoint2() {}

  public GeoPoint2(double lat, double lon)
    {
    // The coordinates are stored as given, with no range check.
    latitude = lat; longitude = lon;
    }
  }
