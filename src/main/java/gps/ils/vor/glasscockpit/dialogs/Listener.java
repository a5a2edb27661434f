/*
 * Declares an empty interface with no members in this package.
 */
package gps.ils.vor.glasscockpit.dialogs;

public interface Listener
{
}
