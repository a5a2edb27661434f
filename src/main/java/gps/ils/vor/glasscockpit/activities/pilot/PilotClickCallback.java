/*
 * Marker type for the adapter's click listener; callers cast it to PilotClickHandler to use it.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

public interface PilotClickCallback {
}
