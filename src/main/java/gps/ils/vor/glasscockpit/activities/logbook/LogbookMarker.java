/*
 * Declares an empty interface with no methods or constants.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

public interface LogbookMarker {
}
