/*
 * Stores the zoom level picked from a list of scale strings into the pager's zoom level for one
 * fixed scale order. It then refreshes that scale's label in the map zoom fragment.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class MapZoomRangeListener implements RangeListener {
    final MapZoomFragment fragment;

    final ScreenCustomizePager pager;

    final int scaleOrder;

    final String[] scaleStrings;

    public MapZoomRangeListener(MapZoomFragment fragment, ScreenCustomizePager pager, int scaleOrder, String[] scaleStrings) {
        this.fragment = fragment;
        this.pager = pager;
        this.scaleOrder = scaleOrder;
        this.scaleStrings = scaleStrings;
    }

    @Override
    public final void onRangeChanged(int actualValue, int userValue) {
        // Integer.valueOf throws NumberFormatException if the picked string is not a whole number;
        // "12", for example, parses to 12.
        this.pager.mapZoomLevels[this.scaleOrder] = Integer.valueOf(this.scaleStrings[actualValue]);
        this.fragment.updateZoomLabel(this.scaleOrder);
    }
}
