package gps.ils.vor.glasscockpit.dialogs;

/**
 * Marker interface for dialogs.
 */
public interface QnhSetListener
{};
