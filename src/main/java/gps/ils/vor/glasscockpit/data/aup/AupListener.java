package gps.ils.vor.glasscockpit.data.aup;

/**
 * Marker type with no methods.
 */
public interface AupListener {
}
