/*
 * Orders radar traffic entries using the sort mode the owning traffic dialog currently reports.
 * Mode 0 compares call signs ignoring case, and mode 1 compares distance in ascending order.
 */
package gps.ils.vor.glasscockpit.dialogs;

import java.util.Comparator;

import gps.ils.vor.glasscockpit.data.radar.RadarObject;

public final class AircraftComparator implements Comparator  {
    final RadarTrafficDialog owner;

    public AircraftComparator(RadarTrafficDialog dlg) {
        owner = dlg;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        RadarObject radarObject0 = (RadarObject)o1;
        RadarObject radarObject1 = (RadarObject)o2;
        switch (RadarTrafficDialog.getSortBy(owner)) {
            case 0:
                return radarObject0.callSign.compareToIgnoreCase(radarObject1.callSign);
            case 1:
                double distDiff0 = radarObject0.distance_m;
                double distDiff1 = radarObject1.distance_m;
                if (distDiff0 < distDiff1)
                    return -1;
                if (distDiff0 > distDiff1)
                    return 1;
                // Equal distances, and any sort mode other than 0 or 1, reach the final return 0,
                // so the pair counts as equal and keeps no defined order.
                break;
        }
        return 0;
    }
}
