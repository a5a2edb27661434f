package gps.ils.vor.glasscockpit.data.elev;

/**
 * Marker type with no methods.
 */
public interface ElevationListener {
}
