package gps.ils.vor.glasscockpit.dialogs;

/** Marker interface without members. */
public interface DataLocationListener {
}
