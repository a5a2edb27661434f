/*
 * Holds a titled, coloured group of BriefingRow entries, whose list starts empty.
 */
package gps.ils.vor.glasscockpit.tools;

import java.util.ArrayList;

public final class RowGroup {
    final ArrayList<BriefingRow> rows;
    String title;
    int color;

    public RowGroup(String title_, int color_) {
        super();
        rows = new ArrayList<BriefingRow>();
        title = title_;
        color = color_;
    }
}
