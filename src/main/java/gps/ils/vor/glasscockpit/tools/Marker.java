/*
 * Declares no members, so implementing it only tags a type.
 */
package gps.ils.vor.glasscockpit.tools;

public interface Marker {
}
