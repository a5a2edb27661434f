package gps.ils.vor.glasscockpit.tools;

/** A marker interface. */

public interface ResultMarker
  {
  }
