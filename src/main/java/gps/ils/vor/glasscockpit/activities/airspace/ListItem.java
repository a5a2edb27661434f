package gps.ils.vor.glasscockpit.activities.airspace;

/**
 * Data model for a single row in the airspace list.
 *
 * Rows of item type 2 hold a
 * {@link gps.ils.vor.glasscockpit.data.airspace.Airspace} in {@link #data}.
 */
public final class ListItem
{
    /**
     * Optional data payload; for airspace rows this is a
     * {@link gps.ils.vor.glasscockpit.data.airspace.Airspace}.
     */
    public Object data = null;

    /**
     * Flag indicating whether the row is currently selected.
     */
    public boolean isSelected = false;

    /**
     * Flag indicating whether the row is currently highlighted.
     */
    public boolean isHighlighted = false;

    /**
     * AUP records for this row.
     */
    public gps.ils.vor.glasscockpit.data.aup.AupRecord[] aups = null;

    /**
     * Flag indicating whether the airspace is activated by one of the
     * {@link #aups}.
     */
    public boolean aupActivated = false;

    /**
     * The type identifier for this row.
     */
    public int itemType;

    /**
     * Creates a new {@link ListItem} of the given row type.
     *
     * @param itemType The row type.
     */
    public ListItem(int itemType) {
        // Rows of type 2 are treated as airspaces by the comparator and expected to carry an
        // Airspace in data.
        this.itemType = itemType;
    }
}
