/*
 * Orders NOTAM list items by their distance from the centre of the download query, which it reads
 * through the list activity's filter each time two items are compared. A latitude or longitude
 * equal to -1000000.0f counts as a missing position. Items are cast to NotamListItem, so any other
 * element type throws ClassCastException.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.tools.UnitConverter;

import java.util.Comparator;

/**
 * Sorting the list by increasing distance.
 */
public final class DistanceComparator implements Comparator {
    final NotamFaaListActivity listActivity;

    public DistanceComparator(NotamFaaListActivity listActivity) {
        this.listActivity = listActivity;
    }

    @Override
    public final int compare(Object object1, Object object2) {
        NotamListItem item1 = (NotamListItem) object1;
        NotamListItem item2 = (NotamListItem) object2;

        // Items lacking a position sort before those that have one, with distance measured from the
        // download query centre. Two items that both lack a position compare as equal.
        if (item1.notam.latitude != -1000000.0f && item1.notam.longitude != -1000000.0f) {
            if (item2.notam.latitude != -1000000.0f && item2.notam.longitude != -1000000.0f) {

                // The centre is read again before each distance, so a sort uses whatever query the
                // filter holds when the sort runs.
                double lat = NotamFaaListActivity.getFilter(this.listActivity).downloadQuery.latitude;
                double lng = NotamFaaListActivity.getFilter(this.listActivity).downloadQuery.longitude;
                double distance1 = UnitConverter.calculateDistance(lat, lng, item1.notam.latitude, item1.notam.longitude);
                lat = NotamFaaListActivity.getFilter(this.listActivity).downloadQuery.latitude;
                lng = NotamFaaListActivity.getFilter(this.listActivity).downloadQuery.longitude;
                double distance2 = UnitConverter.calculateDistance(lat, lng, item2.notam.latitude, item2.notam.longitude);
                // For example, distances of 12.5 and 40 from the centre return -1, so the nearer
                // item comes first; equal distances return 0.
                if (distance1 < distance2) return -1;
                if (distance1 > distance2) return 1;
                return 0;
            } else return 1;
        }
        if (item2.notam.latitude != -1000000.0f && item2.notam.longitude != -1000000.0f) return -1;
        return 0;
    }
}
