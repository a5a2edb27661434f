/*
 * An empty interface that declares no methods for implementers.
 */
package gps.ils.vor.glasscockpit.activities.route;

public interface RouteActionListener
{
}
