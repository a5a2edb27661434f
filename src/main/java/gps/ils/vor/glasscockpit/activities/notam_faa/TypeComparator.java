/*
 * Sorts NOTAM list items by map display mode: modes other than 2 and 3 come first, then 2, then 3.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import java.util.Comparator;

/**
 * Ordering by NOTAM type code: other types first, then type 2, then type 3.
 */
public final class TypeComparator implements Comparator {
    final NotamFaaListActivity listActivity;

    public TypeComparator(NotamFaaListActivity activity) {
        this.listActivity = activity;
    }

    @Override
    public final int compare(Object object1, Object object2) {
        final NotamListItem item1 = (NotamListItem) object1;
        final NotamListItem item2 = (NotamListItem) object2;
        int code1 = item1.notam.getMapDisplayMode();
        // Each mode maps to a rank from 0 to 2, so subtracting the ranks cannot overflow; for
        // example, modes 3 and 2 give 2 - 1 = 1, so the item with mode 2 comes first.
        int type1 = code1 != 2 ? code1 != 3 ? 0 : 2 : 1;
        int code2 = item2.notam.getMapDisplayMode();
        int type2 = code2 != 2 ? code2 != 3 ? 0 : 2 : 1;
        return type1 - type2;
    }
}
