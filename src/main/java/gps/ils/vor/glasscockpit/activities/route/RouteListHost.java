/*
 * Declares no members.
 */
package gps.ils.vor.glasscockpit.activities.route;

public interface RouteListHost
{
}
