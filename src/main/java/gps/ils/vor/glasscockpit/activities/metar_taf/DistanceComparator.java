/*
 * Orders METAR list rows by their distance from a sort point fixed at construction. Rows of type 1
 * come first. Rows whose Metar has a known position follow, nearest first, and rows with an
 * unknown position come last. Rows whose data cannot be read as a Metar compare as equal.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import gps.ils.vor.glasscockpit.data.metar_taf.Metar;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import java.util.Comparator;

public final class DistanceComparator implements Comparator {
    final MetarActivity activity;
    /**
     * The reference point for every distance this comparator computes; it never changes after
     * construction.
     */
    private float mSortLatitude;
    private float mSortLongitude;

    public DistanceComparator(MetarActivity metarActivity, float sortLatitude, float sortLongitude) {
        activity = metarActivity;
        mSortLatitude = sortLatitude;
        mSortLongitude = sortLongitude;
    }

    @Override
    public final int compare(Object first, Object second) {
        MetarListItem item = (MetarListItem) first;
        MetarListItem item2 = (MetarListItem) second;
        // A type 1 row is placed ahead of the other row and is never cast to Metar.
        if (item.type == 1) {
            return -1;
        }
        if (item2.type == 1) {
            return 1;
        }
        try {
            Metar data = (Metar) item.data;
            Metar data2 = (Metar) item2.data;
            MetarActivity metarActivity = activity;
            float sortLatitude = mSortLatitude;
            float sortLongitude = mSortLongitude;
            metarActivity.getClass();
            float latitude = data.latitude;
            float longitude = data.longitude;
            // -1000000 marks an unknown position
            boolean unknown = latitude == -1000000.0f || longitude == -1000000.0f;
            boolean unknown2 = data2.latitude == -1000000.0f || data2.longitude == -1000000.0f;
            if (unknown || unknown2) {
                // Rows with an unknown position are placed after all rows with a known one.
                return unknown == unknown2 ? 0 : (unknown ? 1 : -1);
            }
            // Both distances come from the same reference point. For example, distances 5 and 12
            // give -1, so the first row sorts earlier, and equal distances give 0.
            double distance = UnitConverter.calculateDistance(sortLatitude, sortLongitude, latitude, longitude);
            double otherDistance = UnitConverter.calculateDistance(sortLatitude, sortLongitude, data2.latitude, data2.longitude);
            if (distance < otherDistance) {
                return -1;
            }
            return distance > otherDistance ? 1 : 0;
        } catch (Exception unused) {
            return 0;
        }
    }
}
