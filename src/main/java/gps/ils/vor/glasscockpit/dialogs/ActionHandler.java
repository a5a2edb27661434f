package gps.ils.vor.glasscockpit.dialogs;

/**
 * Marker interface with no methods.
 */
public interface ActionHandler {}
