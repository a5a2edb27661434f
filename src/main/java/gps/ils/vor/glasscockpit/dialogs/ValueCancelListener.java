package gps.ils.vor.glasscockpit.dialogs;

/**
 * Marker interface that declares no methods.
 */
public interface ValueCancelListener {}
