/*
 * Declares an empty interface with no methods to implement.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

public interface AircraftCallback {
	
}
