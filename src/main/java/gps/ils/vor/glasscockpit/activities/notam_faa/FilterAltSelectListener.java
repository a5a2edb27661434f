/*
 * Applies a value chosen in a range dialog to one altitude row of the filter screen. The row's
 * unit, button and edit view IDs are fixed when the listener is built, so one class serves several
 * rows.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class FilterAltSelectListener implements RangeListener {
    final NotamFaaListFilterActivity owner;
    final int altUnitResId;
    final int altButtonResId;
    final int altEditResId;

    public FilterAltSelectListener(NotamFaaListFilterActivity owner, int altUnitResId,
                                   int altButtonResId, int altEditResId) {
        this.owner = owner;
        this.altUnitResId = altUnitResId;
        this.altButtonResId = altButtonResId;
        this.altEditResId = altEditResId;
    }

    @Override
    public void onRangeChanged(int min, int max) {
        // Only min is forwarded; max is ignored, so the chosen value must arrive as min.
        owner.updateAltUnit(min, altUnitResId, altButtonResId, altEditResId);
    }
}
