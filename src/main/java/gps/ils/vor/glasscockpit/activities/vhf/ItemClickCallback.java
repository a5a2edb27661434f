/*
 * Empty marker type under which the adapter stores its click listener.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

public interface ItemClickCallback {
}
