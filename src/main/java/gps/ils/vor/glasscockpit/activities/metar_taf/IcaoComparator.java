/*
 * Orders METAR list rows alphabetically by ICAO code, ignoring case, with type 1 rows placed
 * first.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import gps.ils.vor.glasscockpit.data.metar_taf.Metar;

import java.util.Comparator;

public final class IcaoComparator implements Comparator {
    final MetarActivity activity;


    public IcaoComparator(MetarActivity metarActivity) {
        activity = metarActivity;
    }
    @Override
    public final int compare(Object first, Object second) {
        MetarListItem item = (MetarListItem) first;
        MetarListItem item2 = (MetarListItem) second;
        if (item.type == 1) {
            return -1;
        }
        if (item2.type == 1) {
            return 1;
        }
        try {
            Metar data = (Metar) item.data;
            Metar data2 = (Metar) item2.data;
            // Because the comparison ignores case, "lkpr" and "LKPR" compare equal. A null icao on
            // either side throws, and the catch returns 0.
            return data.icao.compareToIgnoreCase(data2.icao);
        } catch (Exception unused) {
            return 0;
        }
    }
}
