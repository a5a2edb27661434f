/*
 * Models one row of the VHF list: a type code, a payload that starts as null, and a selection flag
 * that starts false and is toggled by swiping.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

public final class VhfListItem {
    public boolean isSelected = false;
    
    public Object data;
    
    public int itemType;
    
    public VhfListItem(final int itemType) {
        this.data = null;
        this.itemType = itemType;
    }
}
