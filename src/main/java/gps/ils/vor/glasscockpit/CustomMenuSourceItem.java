/*
 * Holds a name and an icon ID, defaulting to empty and -1.
 */
package gps.ils.vor.glasscockpit;

class CustomMenuSourceItem
{
	public String      mName = "";
	public int         mIconID = -1;
}
