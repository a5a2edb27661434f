package gps.ils.vor.glasscockpit.dialogs;

/**
 * A marker interface with no members; it can only be used to tag a type.
 */
public interface EmptyMarker {}
