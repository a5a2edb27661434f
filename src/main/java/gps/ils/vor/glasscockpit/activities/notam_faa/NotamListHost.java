/*
 * Empty type; callers cast instances to ListActivityHandler to reach the list activity.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

public interface NotamListHost
{
}
