/*
 * Empty marker interface with no methods; MetarDialogListener implements it.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

public interface MetarMarkerInterface {
}
