/*
 * Declares an empty final class in the ICAO NOTAM package, holding no state or behavior.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

public final class NotamList_IA {}
