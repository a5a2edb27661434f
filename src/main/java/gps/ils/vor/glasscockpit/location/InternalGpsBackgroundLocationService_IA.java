/*
 * Declares a final class with no fields, methods or declared constructors.
 */
package gps.ils.vor.glasscockpit.location;

public final class InternalGpsBackgroundLocationService_IA
{

}
