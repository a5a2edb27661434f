/*
 * Marker interface with no methods, so it adds no behavior.
 */
package gps.ils.vor.glasscockpit.dialogs;

public interface MenuMarker {
}
