/*
 * Empty marker type under which CountryAdapter stores its listener.
 */
package gps.ils.vor.glasscockpit.activities.download;

public interface CountryListener {
}
