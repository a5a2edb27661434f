/*
 * Orders VHF list items for sorting: the BACK row first, then stations by descending display code,
 * then by descending priority, then by call sign ignoring case.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.data.VhfStation;

import java.util.Comparator;

// Compares two VHF station list items.
// Items of type 3 come first.
//
public final class VhfItemComparator implements Comparator {
    final VhfList list;

    public VhfItemComparator(VhfList list) {
        super();
        this.list = list;
    }

    @Override
    public final int compare(Object temp1, Object temp2) {
        VhfListItem item1 = (VhfListItem) temp1;
        VhfListItem item2 = (VhfListItem) temp2;
        try {
            // The check on item1 comes first, so a BACK item is placed ahead without its data
            // being read.
            if (item1.itemType == VhfListAdapter.BACK) return -1;
            if (item2.itemType == VhfListAdapter.BACK) return 1;

            // Compare VHF stations. Higher priorities are with lower index.
            VhfStation vhf1 = (VhfStation) item1.data;
            VhfStation vhf2 = (VhfStation) item2.data;

            int order1 = vhf1.getDisplayCode();
            int order2 = vhf2.getDisplayCode();
            // Example: display codes 3 and 1 give -1, so the station with code 3 sorts first.
            if (order1 > order2)
                return -1;
            if (order1 < order2)
                return 1;

            if (vhf1.priority > vhf2.priority)
                return -1;
            if (vhf1.priority < vhf2.priority)
                return 1;
            // Case is ignored, so "abc" and "ABC" tie and the pair returns 0.
            int callError = vhf1.callSign.compareToIgnoreCase(vhf2.callSign);
            if (callError != 0)
                return callError;

            return 0;
        }
        catch (Exception e) {
            // Any exception while casting or reading the items makes the pair count as equal.
            return 0;
        }
    }
}
