/*
 * Declares an empty public interface with no members.
 */
package gps.ils.vor.glasscockpit.tools;

public interface AircraftEditHelper
{
}
