/*
 * Plain data describing one group header row of the overlay list.
 */
package gps.ils.vor.glasscockpit.adapters;

import app.overlay.PictureLoader;

public class GroupHeader
{
    String header;
    int type;
    int groupIndex;
    int headerPos;

    PictureLoader.PictureEntry pic;
}
