/*
 * Passes the chosen list position to the pager to select that scale for its current scale order.
 * The second value is ignored.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class ZoomRangeListener implements RangeListener {
    final MapZoomFragment fragment;

    final ScreenCustomizePager pager;

    public ZoomRangeListener(MapZoomFragment fragment, ScreenCustomizePager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    @Override
    public final void onRangeChanged(int progress, int userValue) {
        this.pager.selectScale(progress, this.pager.scaleOrder);
    }
}
