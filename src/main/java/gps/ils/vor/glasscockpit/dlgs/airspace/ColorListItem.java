package gps.ils.vor.glasscockpit.dlgs.airspace;

import gps.ils.vor.glasscockpit.opengl.AirspaceStyle;

/** Row of the airspace colour list: a section title, or a colour set under the title at headerPos. */
public final class ColorListItem {
    /** Row types of AirspaceColorsAdapter: 0 title, 1 colour set. */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_COLOR_SET = 1;

    public int itemType;
    public String title;
    /** Index of the section title this row belongs to; a title points at itself, -1 means none. */
    public int headerPos;
    /** The style the row edits in place; null for titles. */
    public AirspaceStyle colorSet;
    /** The row has no shape preview (tag and click highlight colours). */
    public boolean hideShape;

    /**
     * Every field is left to the caller: itemType starts as 0, which is TYPE_TITLE, and headerPos
     * as 0, not -1.
     */
    public ColorListItem() {
    }

    /** A section title at the index it will have in the list. */
    public ColorListItem(String title, int headerPos) {
        // Titles carry no colour set, so colorSet stays null.
        this.itemType = TYPE_TITLE;
        this.title = title;
        this.headerPos = headerPos;
    }
}
