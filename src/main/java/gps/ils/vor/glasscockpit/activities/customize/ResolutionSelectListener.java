/*
 * Forwards a scale picked from a list to the pager, which selects it for the pager's current scale
 * order. The second listener value is ignored.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class ResolutionSelectListener implements RangeListener {
    final ObjectsCustomizeFragment fragment;

    final ScreenCustomizePager pager;

    public ResolutionSelectListener(ObjectsCustomizeFragment fragment, ScreenCustomizePager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    @Override
    public final void onRangeChanged(int actualValue, int userValue) {
        this.pager.selectScale(actualValue, this.pager.scaleOrder);
    }
}
