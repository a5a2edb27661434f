package gps.ils.vor.glasscockpit.views;

/**
 * Marker interface.
 */
public interface MarkerListener {

}
