/*
 * Holds a section's color, title and subtitle with a list of NavRow rows that starts empty.
 */
package gps.ils.vor.glasscockpit.tools;

import java.util.ArrayList;

public final class TableSection {

    String title; String subtitle; int color;

   final ArrayList<NavRow> rows = new ArrayList();

    public TableSection(int color, String title, String subtitle) { this.title = title; this.subtitle = subtitle; this.color = color; }
}
