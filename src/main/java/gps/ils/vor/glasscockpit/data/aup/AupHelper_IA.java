/*
 * Empty final class in this package, with no members or behaviour.
 */
package gps.ils.vor.glasscockpit.data.aup;

public final class AupHelper_IA {}
