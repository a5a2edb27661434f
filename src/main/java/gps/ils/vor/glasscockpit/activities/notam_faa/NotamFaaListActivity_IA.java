/*
 * Declares an empty final class in the FAA NOTAM package, with no members or logic.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

public final class NotamFaaListActivity_IA{}
