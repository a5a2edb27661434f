/*
 * Pairs one list row's data with a type tag. A Metar row keeps the default type TYPE_METAR, the
 * only type the adapter fills in.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import gps.ils.vor.glasscockpit.data.metar_taf.Metar;

public final class MetarListItem {
    public static final int ROW_TYPE_COUNT = 2;
    public static final int TYPE_CHART = 1;
    public static final int TYPE_METAR = 0;
    public Object data;
    public int type = 0;

    public MetarListItem(Metar metar) {
        this.data = metar;
    }
}
