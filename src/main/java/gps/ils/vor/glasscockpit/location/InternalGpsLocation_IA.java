/*
 * Declares an empty final class in the location package, with no fields or methods.
 */
package gps.ils.vor.glasscockpit.location;

public final class InternalGpsLocation_IA {}
