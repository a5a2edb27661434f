/*
 * Declares a final class with no fields, methods or constructors.
 */
package gps.ils.vor.glasscockpit.tools;

public final class RouteExport_IA
{
}
