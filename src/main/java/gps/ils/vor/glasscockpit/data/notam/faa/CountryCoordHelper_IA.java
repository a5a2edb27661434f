/*
 * Declares a final class in this package that has no members.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

public final class CountryCoordHelper_IA {
}
