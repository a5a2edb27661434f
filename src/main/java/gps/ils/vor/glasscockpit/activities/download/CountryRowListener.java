package gps.ils.vor.glasscockpit.activities.download;

/**
 * Marker type for country row callbacks; it declares no methods.
 */
public interface CountryRowListener {
}
