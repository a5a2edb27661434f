package gps.ils.vor.glasscockpit.externaldata;

/**
 * Marker interface
 */
public interface DataMarker {
}
