/*
 * Declares an empty final class with no members or behavior.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

public final class AirspaceList_IA {}
