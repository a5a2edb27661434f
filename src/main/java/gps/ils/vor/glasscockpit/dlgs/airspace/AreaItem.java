/*
 * Holds one row of the airspace color list: title, header position, the style it edits and a
 * hide-shape flag.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import gps.ils.vor.glasscockpit.opengl.AirspaceStyle;

public final class AreaItem
{
    int itemType;
    String title;
    int headerPos;
    AirspaceStyle colorSet;
    boolean hideShape;


    public AreaItem()
    {
    }


    /**
     * Sets item type 0 and leaves colorSet null, so these rows carry no style.
     */
    public AreaItem(String title, int headerPos)
    {
        this.itemType = 0;
        this.title = title;
        this.headerPos = headerPos;
    }
}
