package gps.ils.vor.glasscockpit.dialogs;

/**
 * Has no members. Types are marked by implementing it.
 */
public interface SimulatorSetListener {
    // Marker interface
}
