/*
 * Stores a picked range as the pager's autoMapSwitch value and refreshes the matching text in the
 * map zoom fragment.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class AutoMapSwitchListener implements RangeListener {

    final MapZoomFragment fragment;
    final ScreenCustomizePager pager;

    public AutoMapSwitchListener(MapZoomFragment fragment, ScreenCustomizePager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    @Override
    public void onRangeChanged(int range, int orientation) {
        // The range is saved as received, with no clamping here.
        pager.autoMapSwitch = range;
        fragment.updateAutoMapSwitchText(range);
    }
}
