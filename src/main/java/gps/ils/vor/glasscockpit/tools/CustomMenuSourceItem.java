/*
 * Holds a menu source name and an icon ID that starts at -1.
 */
package gps.ils.vor.glasscockpit.tools;

public class CustomMenuSourceItem {
    public String mName = "";
    public int  mIconID = -1;
}
