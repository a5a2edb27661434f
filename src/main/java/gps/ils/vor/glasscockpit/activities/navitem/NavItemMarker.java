/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

public interface NavItemMarker {
}
