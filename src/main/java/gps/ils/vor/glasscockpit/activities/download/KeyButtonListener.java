package gps.ils.vor.glasscockpit.activities.download;

/**
 * Marker type for the document list's item callbacks; it declares no methods.
 */
public interface KeyButtonListener {
}
