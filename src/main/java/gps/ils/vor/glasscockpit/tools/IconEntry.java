/*
 * A name paired with an icon ID; the defaults are an empty name and ID -1.
 */
package gps.ils.vor.glasscockpit.tools;

public class IconEntry
{
    public String mName = "";
    public int mIconID = -1;
}
