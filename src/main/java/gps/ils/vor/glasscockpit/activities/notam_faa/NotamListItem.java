package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.data.notam.faa.Notam;

/**
 * A NOTAM object wrapper to enrich it with UI data.
 */
public final class NotamListItem {
    /** The NOTAM */
    public Notam notam;

    /** True if the item is marked as selected */
    public boolean isSelected = false;

    /** True if the item is marked as highlighted */
    public boolean isHighlighted = false;

    /** Item type */
    public int itemType = 1;

    /**
     * Constructs a NOTAM list item from a NOTAM.
     *
     * @param notam The NOTAM.
     */
    public NotamListItem(Notam notam) {
        // The NOTAM is kept by reference, so changes to it also show in the list.
        this.notam = notam;
    }
}
