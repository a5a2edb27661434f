/*
 * Orders DistanceEntry objects by ascending distance, so a sort puts the nearest entry first.
 */
package gps.ils.vor.glasscockpit.tools;

import java.util.Comparator;

public final class DistanceComparator  implements Comparator  {

    final MapTapHighlight mapTapHighlight;

    public DistanceComparator(MapTapHighlight mapTapHighlight_) {
        mapTapHighlight = mapTapHighlight_;
    }
    @Override
    public int compare(Object lhs, Object rhs) {
        // Both arguments are cast to DistanceEntry, so comparing any other type throws
        // ClassCastException; equal distances return 0.
        DistanceEntry lhsEntry = (DistanceEntry) lhs;
        DistanceEntry rhsEntry = (DistanceEntry) rhs;
        if(lhsEntry.distance<rhsEntry.distance) {
            return -1;
        }
        else if(lhsEntry.distance>rhsEntry.distance){
            return 1;
        }
        else{
            return 0;
        }
    }
}
