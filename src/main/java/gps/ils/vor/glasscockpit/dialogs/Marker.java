/*
 * Declares no methods, so implementing it adds only the type.
 */
package gps.ils.vor.glasscockpit.dialogs;

public interface Marker {
}
