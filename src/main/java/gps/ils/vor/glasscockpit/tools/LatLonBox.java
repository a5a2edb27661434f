package gps.ils.vor.glasscockpit.tools;

/** Holder of lat/lon points */

public final class LatLonBox 
  {
  /** Lat/lon points */
  public GeoPoint[] latLon; 
  }
