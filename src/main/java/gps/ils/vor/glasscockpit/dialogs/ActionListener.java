package gps.ils.vor.glasscockpit.dialogs;

/**
 * Empty marker interface; it declares no methods.
 */
public interface ActionListener {
}
