/*
 * Describes one row of the airspace filter list: type, title, header position, kind, index,
 * sub-row flag and expanded state.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

public final class FilterListItem
{
    int itemType;
    String title;
    int headerPos;
    /**
     * A kind of 0 makes ItemLongClickListener ignore long presses on the row.
     */
    int kind;
    int index;
    boolean sub;
    boolean expanded;


    public FilterListItem(
            int itemType,
            String title,
            int headerPos,
            int kind,
            int index,
            boolean sub)
    {
        this.itemType = itemType;
        this.title = title;
        this.headerPos = headerPos;
        this.kind = kind;
        this.index = index;
        this.sub = sub;
    }
}
