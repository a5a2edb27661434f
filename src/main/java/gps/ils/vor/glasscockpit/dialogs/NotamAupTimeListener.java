package gps.ils.vor.glasscockpit.dialogs;

/**
 * Interface without members. Serves as tag only.
 */
public interface NotamAupTimeListener {}
