/*
 * Forwards range-selector changes to the filter dialog, using only the start value as the new
 * scale order and ignoring the end.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class SelectionListener implements RangeListener {

    final AirspaceFilterDialog filterDialog;


    public SelectionListener(AirspaceFilterDialog filterDialog)
    {
        this.filterDialog = filterDialog;
    }

    @Override
    public final void onRangeChanged(int start, int end)
    {
        filterDialog.setScaleOrder(start);
    }
}
