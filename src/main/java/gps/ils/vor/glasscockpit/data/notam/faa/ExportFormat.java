/*
 * Two export format choices, AIXM and GEOJSON, with no data attached.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

public enum ExportFormat {
    AIXM,
    GEOJSON;
}
