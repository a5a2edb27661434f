package gps.ils.vor.glasscockpit.activities.airspace;

import android.util.Log;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;

import java.util.Comparator;

/**
 * Sorting of the airspace list:
 * rows that are not airspaces (item type other than 2) first,
 * then airspace rows.
 *
 * Airspace rows are sorted as follows:
 * airspaces the position is inside first (lower altPosition first),
 * then by distance from the current position.
 *
 * Any exception during comparing is logged and the items are treated as equal.
 */

public final class AirspaceItemComparator implements Comparator
{
    /**
     * The {@link AirspaceList} to which the comparator belongs.
     */
    final AirspaceList airspaceList;

    public AirspaceItemComparator(AirspaceList airspaceList) {
        this.airspaceList = airspaceList;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments are expected to be ListItem rows; anything else fails the cast here,
        // outside the try.
        ListItem row1 = (ListItem) o1;
        ListItem row2 = (ListItem) o2;
        // Non-airspace rows sort before airspace rows; two non-airspace rows compare equal, so a
        // stable sort keeps their original order.
        try {
            // Item type 2 rows hold airspace data
            if ((row1.itemType != AirspaceAdapter.AIRSPACE) && (row2.itemType == AirspaceAdapter.AIRSPACE))
                return -1;
            if ((row1.itemType == AirspaceAdapter.AIRSPACE) && (row2.itemType != AirspaceAdapter.AIRSPACE))
                return 1;
            if ((row1.itemType == AirspaceAdapter.AIRSPACE) && (row2.itemType == AirspaceAdapter.AIRSPACE)) {
                AirspaceItem a1 = (AirspaceItem) row1.data;
                AirspaceItem a2 = (AirspaceItem) row2.data;
                // Airspaces containing the position come first, and among those a lower
                // altPosition wins before distance is used.
                if (a1.isInside && !a2.isInside)
                    return -1;
                if (!a1.isInside && a2.isInside)
                    return 1;
                if (a1.isInside && a2.isInside) {
                    if (a1.altPosition < a2.altPosition)
                        return -1;
                    if (a1.altPosition > a2.altPosition)
                        return 1;
                }
                // Ties on containment and altPosition, and all airspaces the position is outside,
                // fall back to distance from the current position, nearest first.
                if (a1.currPosDist < a2.currPosDist)
                    return -1;
                if (a1.currPosDist > a2.currPosDist)
                    return 1;
                return 0;
            }
            return 0;
        } catch (Exception e) {
            // A row whose data is not an Airspace throws a ClassCastException here and is treated
            // as equal to the other row.
            Log.i("AAA", "compareAirspaceItem excption " + e.getMessage());
            return 0;
        }
    }
}
