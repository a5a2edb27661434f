package gps.ils.vor.glasscockpit.dialogs;

// Marker interface
public interface CustomizeDefaultsListener {
}
