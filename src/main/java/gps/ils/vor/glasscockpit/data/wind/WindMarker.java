/*
 * Declares an empty marker interface with no members.
 */
package gps.ils.vor.glasscockpit.data.wind;

public interface WindMarker {
}
