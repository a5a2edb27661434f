package gps.ils.vor.glasscockpit.adapters;

/**
 * Listener of the file list rows
 */
public interface SelectionListener {
}
